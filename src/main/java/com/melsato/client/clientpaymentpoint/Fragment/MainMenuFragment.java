/*
 * Shows the main menu as three tabs, each backed by a ListView page in a ViewPager. The first two
 * lists show menu names from the activity's shared isoMessage.isoMenu, and the third shows a fixed
 * list of three reports. Tapping an item stores the choice in the shared userInfo.SELECTED_INDEX,
 * removes this fragment and asks the activity to show the transaction or report fragment. Each
 * time the view is created it also unlocks the activity's drawer, makes the toolbar visible and
 * passes LOKETID and TOKENID to the activity's sendTokenFCM.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melsato.client.clientpaymentpoint.CustomClass.CustomPagerAdapter;
import com.melsato.client.clientpaymentpoint.CustomClass.ListPageAdapter;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;
import java.util.Vector;

public class MainMenuFragment extends Fragment {
    public View v;
    public Context context;

    private FragmentTabHost mTabHost;
    /**
     * The "= null" applies only to listView3; all three lists are created in onCreateView.
     */
    ListView listView1,listView2,listView3=null;
    IsoMessage isoMessage;
    UserInfo userInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mainmenu, container, false);

        isoMessage=((MainActivity)getActivity()).isoMessage;
        userInfo=((MainActivity)getActivity()).userInfo;

        context = getContext();

        // Unlocks the drawer and shows the toolbar before the tabs are built.
        showBar();

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("PEMBAYARAN"));
        tabLayout.addTab(tabLayout.newTab().setText("PEMBELIAN"));
        tabLayout.addTab(tabLayout.newTab().setText("LAPORAN"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        listView1=new ListView(context);
        listView2=new ListView(context);
        listView3=new ListView(context);
        // Page order must match tab order, because the tab listener moves the pager to the
        // selected tab's position.
        Vector<View> pages=new Vector<View>();
        pages.add(0,listView1);
        pages.add(1,listView2);
        pages.add(2,listView3);
        final ViewPager vp=(ViewPager) v.findViewById(R.id.pager);
        CustomPagerAdapter adapter=new CustomPagerAdapter(context,pages);
        vp.setAdapter(adapter);
        // Swiping pages updates the selected tab, and the tab listener below does the reverse.
        vp.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        ArrayList<String> sLaporan=new ArrayList<String>();
        sLaporan.add("Laporan Rekap Transaksi");
        sLaporan.add("Laporan Daftar Transaksi");
        sLaporan.add("Laporan Rekonsiliasi Transaksi");

        ListPageAdapter adapterList1 = new ListPageAdapter(context,isoMessage.isoMenu.PembayaraniNamaMenu);
        listView1.setAdapter(adapterList1);

        ListPageAdapter adapterList2 = new ListPageAdapter(context,isoMessage.isoMenu.PembelianiNamaMenu);
        listView2.setAdapter(adapterList2);

        ListPageAdapter adapterList3 = new ListPageAdapter(context,sLaporan);
        listView3.setAdapter(adapterList3);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SELECTED_INDEX is looked up by the tapped item's name through getMenuIndex, not
                // taken from the list position. The activity's existing transaksiFragment is shown
                // again.
                userInfo.SELECTED_INDEX=isoMessage.isoMenu.getMenuIndex(isoMessage.isoMenu.PembayaraniNamaMenu.get(position));
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        TransaksiFragment frag = ((MainActivity)getActivity()).transaksiFragment;
                        ((MainActivity)getActivity()).fm.beginTransaction().remove(((MainActivity)getActivity()).mainmenu_fragment).commit();
                        ((MainActivity)getActivity()).ShowFragment(frag, "TRANSAKSI");
                    }
                });

            }

        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the first tab, this path puts a new TransaksiFragment into the activity
                // before showing it.
                userInfo.SELECTED_INDEX=isoMessage.isoMenu.getMenuIndex(isoMessage.isoMenu.PembelianiNamaMenu.get(position));
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).transaksiFragment = new TransaksiFragment();
                        TransaksiFragment frag = ((MainActivity)getActivity()).transaksiFragment;
                        ((MainActivity)getActivity()).fm.beginTransaction().remove(((MainActivity)getActivity()).mainmenu_fragment).commit();
                        ((MainActivity)getActivity()).ShowFragment(frag, "TRANSAKSI");
                    }
                });

            }

        });

        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Report types are numbered from 1
                userInfo.SELECTED_INDEX=position+1;
                // Tapping "Laporan Daftar Transaksi" at position 1 sets SELECTED_INDEX to 2, and
                // the activity's existing laporan_fragment is then shown.
                Laporan_Fragment frag = ((MainActivity)getActivity()).laporan_fragment;
                ((MainActivity)getActivity()).fm.beginTransaction().remove(((MainActivity)getActivity()).mainmenu_fragment).commit();
                ((MainActivity)getActivity()).ShowFragment(frag, "LAPORAN");
            }

        });


        // Tab taps move the pager; the two empty callbacks leave unselect and reselect with no
        // effect.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ((MainActivity)getActivity()).sendTokenFCM(userInfo.LOKETID,userInfo.TOKENID);
        // The sendTokenFCM call above runs on every view creation, so the activity gets LOKETID
        // and TOKENID each time this menu is shown.
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Allows blocking work such as network calls on the main thread
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Posts to the UI thread because it changes the activity's drawer and toolbar.
     */
    public void showBar(){
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ((MainActivity)getActivity()).drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

}
