package com.obralix.ringtone.forphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obralix.ringtone.forphone.model.App;

import java.util.List;

/**
 * The more-app grid of the start screen. Each tile (item_more_app) shows the app's name, carries
 * the App as tag and opens it through MoreAppClickListener.
 */
public class MoreAppAdapter extends BaseAdapter {

    private final Context context;
    private List<App> apps;

    public MoreAppAdapter(Context context, List<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public App getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false);
            convertView.setOnClickListener(new MoreAppClickListener(this));
        }
        App app = apps.get(position);
        convertView.setTag(app);
        ((TextView) convertView).setText(app.getName());
        return convertView;
    }

    /**
     * Requests the label URL of a more-app click, as RingtoneAdapter.MoreAppClickTask does.
     */
    static class ClickTask extends RingtoneAdapter.MoreAppClickTask {
    }
}
