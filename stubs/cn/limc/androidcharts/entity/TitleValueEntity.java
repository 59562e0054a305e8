// Stand-in for the androidcharts library's TitleValueEntity (cn.limc.androidcharts.entity), which no
// registry serves. One axis of a spider chart: its title and value.
package cn.limc.androidcharts.entity;

public class TitleValueEntity {

	private String title;
	private float value;

	public TitleValueEntity(String title, float value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}
}
