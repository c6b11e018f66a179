/*
 * Shows the recorded data-usage sessions as a list grouped by day. setData reads every row from
 * the database cursor into Session objects and feeds them to a SessionsAdapter, flagging a new
 * date section whenever a session's start date differs from the one before it. A "REFRESH"
 * broadcast reruns setData, so the list is rebuilt from scratch whenever another component sends
 * that action. The receiver is registered in onCreateView, re-registered on each resume and
 * unregistered in onDestroy.
 */
package com.jalsavan.datausagemonitor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.adapter.SessionsAdapter;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.object.Session;
import com.jalsavan.datausagemonitor.util.AlertMessages;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Interstitial;
import com.jalsavan.datausagemonitor.util.ProgressHUD;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    View view;
    SessionsAdapter adapter;
    AlertMessages messages;
    ListView lvSession;
    ProgressHUD progressHUD;
    Session session;
    TextView tvNoSession;
    ArrayList<Session> listSessions = new ArrayList<>();

    DatabaseHandler dbHandler;
    ArrayList<AppObject> listApps;
    Interstitial interstitial;
    AppObject appObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before setData, because setData writes to lvSession and tvNoSession.
        view = inflater.inflate(R.layout.fragment_history, container, false);
        interstitial = new Interstitial(getActivity());
        dbHandler = new DatabaseHandler(getActivity());
        messages = new AlertMessages(getActivity());
        initViews();
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("REFRESH"));
        setData();
        return view;
    }

    /**
     * Builds a new adapter and list on each call, so a refresh replaces the old rows instead of
     * appending to them.
     */
    public void setData() {
        adapter = new SessionsAdapter(getActivity());
        listSessions = new ArrayList<>();
        // Cursor columns are read by position: 0 id, 1 start time, 2 end time, 3 data usage, 4
        // network type.
        Cursor tempSessionList = dbHandler.getSessionList();
        // moveToFirst returns false on an empty result, so no Session is created and the
        // empty-state text is shown below.
        if (tempSessionList.moveToFirst()) {
            do {
                session = new Session();
                session.id = tempSessionList.getInt(0);
                session.startTime = tempSessionList.getLong(1);
                session.endTime = tempSessionList.getLong(2);
                session.dataUsage = tempSessionList.getDouble(3);
                session.networkType = tempSessionList.getString(4);
                listSessions.add(session);
            } while (tempSessionList.moveToNext());
        }
        tempSessionList.close();

        // Each session is passed twice: once to addSectionHeaderItem with a flag for whether it
        // starts a new day, then to add. For example, sessions on day A at 10:00 and 14:00 and one
        // on day B give flags true, false, true.
        for (int i = 0; i < listSessions.size(); i++) {
            if (i == 0) {
                adapter.addSectionHeaderItem(true, listSessions.get(i));
            } else {
                // Days are compared as formatted date strings, ignoring case, rather than as
                // timestamps.
                if(!Utils.getOnlyDateFromTimeStamp(listSessions.get(i).startTime).equalsIgnoreCase(Utils.getOnlyDateFromTimeStamp(listSessions.get(i-1).startTime))) {
                    adapter.addSectionHeaderItem(true, listSessions.get(i));
                } else {
                    adapter.addSectionHeaderItem(false, listSessions.get(i));
                }
            }
            adapter.add(listSessions.get(i));
        }
        lvSession.setAdapter(adapter);
        if (listSessions.size() > 0) {
            tvNoSession.setVisibility(View.GONE);
        } else {
            tvNoSession.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        lvSession = (ListView) view.findViewById(R.id.lvSession);
        tvNoSession = (TextView) view.findViewById(R.id.tvNoSession);
    }

    /**
     * Lets other components trigger a reload of the session list by broadcasting "REFRESH".
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Drops the registration from onCreateView or the last resume, so it is registered once.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("REFRESH"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onResume so the receiver does not outlive the
        // fragment.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
