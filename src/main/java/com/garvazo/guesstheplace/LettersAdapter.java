/*
 * Feeds a grid with one letter button per entry of a list of maps, showing each map's "letter"
 * value in upper case. The list is kept by reference rather than copied into the adapter, and
 * getItem and getItemId both return the position rather than the map.
 */
package com.garvazo.guesstheplace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LettersAdapter extends BaseAdapter {
    
    private Activity activity;
    protected ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    Typeface tf;
    Context context;
    

    public LettersAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;      

        data=d;

        context= a;  
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Reuses a recycled view when one is given and inflates letter_row_grid otherwise; each map
     * must hold a "letter" entry, e.g. {"letter": "a"} shows "A".
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.letter_row_grid, null);
        
        TextView txt_btn = (TextView)vi.findViewById(R.id.letterButton);   
        	
		
        HashMap<String, String> letterMap = data.get(position);
        
        
        txt_btn.setText(letterMap.get("letter").toUpperCase());
        
        return vi;
    }
}
