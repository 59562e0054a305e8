/*
 * Hosts the password-recovery steps as pages of a NoScrollViewPager backed by FindPasswordAdapter.
 * Swiping is switched off, so the page changes only through seleterPager. The adapter is rebuilt
 * on every resume and reopens at the remembered selectItem. setPhone and getPhone keep one phone
 * number on the activity for any code that holds a reference to it.
 */
package com.action.hzzq.sporter;

import android.os.Bundle;
import android.view.MenuItem;

import com.action.hzzq.adapter.FindPasswordAdapter;
import com.action.hzzq.sporter.view.NoScrollViewPager;

/**
 * @ClassName FindPasswordActivity
 */
public class FindPasswordActivity extends BaseActivity
{
    /**
     * myAdapter
     */
    private FindPasswordAdapter myAdapter;

    /**
     * FindPasswordNewViewPager
     */
    private NoScrollViewPager viewPager_findpassword_new_pager;

    /**
     * selectItem Page
     */
    private int selectItem = 0;

    /**
     * Set only through setPhone; it stays null until then.
     */
    private String phone_String;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_new);
        // mActivity must be set before onResume, because initAction passes it to the adapter
        // constructor.
        mActivity = this;
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        initAction();
    }

    @Override
    protected void onPause()
    {
        keyboardForces();
        super.onPause();
    }

    private void initView()
    {
        viewPager_findpassword_new_pager = (NoScrollViewPager) findViewById(R.id.viewPager_findpassword_new_pager);
    }

    private void initAction()
    {
        // A new adapter is created on each resume, so the pages are rebuilt and the last stored
        // page index is restored below.
        myAdapter = new FindPasswordAdapter(getSupportFragmentManager(), mActivity);
        viewPager_findpassword_new_pager.setAdapter(myAdapter);
        // The second argument false jumps to the page without the smooth-scroll animation.
        viewPager_findpassword_new_pager.setCurrentItem(selectItem, false);
        viewPager_findpassword_new_pager.setNoScroll(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean status = true;
        if (item.getItemId() == android.R.id.home) {
            keyboardForces();
            finish();
        }
        else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    /**
     * @param phone the phone_String to set
     */
    public void setPhone(String phone)
    {
        this.phone_String = phone;
    }

    /**
     * @return the phone_String
     */
    public String getPhone()
    {
        return phone_String;
    }

    /**
     * seleter pager
     * @param item page
     */
    public void seleterPager(int item)
    {
        // The index is stored as well as applied, so the adapter rebuilt on the next resume
        // reopens this page and not page 0.
        selectItem = item;
        viewPager_findpassword_new_pager.setCurrentItem(item, false);
    }

}
