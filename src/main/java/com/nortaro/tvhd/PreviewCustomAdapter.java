/*
 * A list adapter that shows each Channel's logo and the name of the programme airing right now.
 * getView inflates a new row, takes the current time and scans the channel's programmes for one
 * whose start and end bracket that time. offset is stored in the constructor and not read in this
 * class.
 */
package com.nortaro.tvhd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviewCustomAdapter extends BaseAdapter{
    
	public LayoutInflater layoutInflater;
    public List listData;
	/**
	 * Despite its name, this holds the device's current time as of the most recent getView call.
	 */
	public Date currentMoscowDate;
    public long offset;
      
    public PreviewCustomAdapter(Context context, List listData, long offset) {
    	this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        this.offset = offset;
    }
 
     @Override
    public int getCount() {
        return listData.size();
    }
 
     @Override
       public Object getItem(int position) {
        return listData.get(position);
    }
 
     @Override
      public long getItemId(int position) {
        return position;
    }
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so the holder is never
		// reused or stored as a tag.
		convertView = layoutInflater.inflate(R.layout.drawer_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.logo = (ImageView) convertView.findViewById(R.id.itemIcon);
		holder.currentProgramView = (TextView) convertView.findViewById(R.id.currentProgram);
	    holder.imageView = (ImageView) convertView.findViewById(R.id.locked);
	    
    	Calendar cal = Calendar.getInstance();
    	Date currentLocalTime = new Date();
    	cal.setTime(currentLocalTime);
    	currentMoscowDate=cal.getTime();
        Channel programList = (Channel)listData.get(position);
        // The cast assumes the channel logo is a drawable resource; a channel whose getImage
        // returns a String path would throw ClassCastException here.
        holder.logo.setImageResource((Integer)programList.getImage());
    	// When no programme matches, the text keeps its value from the layout.
    	if (programList.getPrograms().size()!=0 ) {
    	    boolean startMatch =false;
	    	for (Object element : programList.getPrograms()) {
    	    	 // Both bounds are strict, so a programme starting exactly now is not matched. The
    	    	 // loop does not stop at a match, so with overlaps the last match wins: at 10:45,
    	    	 // programmes 10:00–11:00 and 10:30–12:00 show the second.
    	    	 startMatch=(currentMoscowDate != null)
    	    			    && (currentMoscowDate.after(((TVGuideProgram) element).StartDate))
    	    			    && (currentMoscowDate.before(((TVGuideProgram) element).EndDate));
    			if(startMatch) {
    				String name =((TVGuideProgram)element).Name;
    				holder.currentProgramView.setText(name);
    			      }
    				 }
    		}
		return convertView;
    }
    
    public static class ViewHolder {
        public ImageView logo;
        public TextView currentProgramView;
        public ImageView imageView;
    }

}
