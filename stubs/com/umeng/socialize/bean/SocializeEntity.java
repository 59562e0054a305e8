// Stand-in for the Umeng social SDK's SocializeEntity (com.umeng.socialize.bean), which no registry
// serves: what a share callback carries. The stand-in's share reports nothing back, so it holds nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
