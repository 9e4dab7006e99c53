/*
 * Turns each plate record (a map with "Digit", "State", "City" and "Letter") into one HTML
 * sentence and shows it as styled text. The sentence names the letter in red, or says all letters
 * when Letter is "G", and shows province and city in the app's primary color. Html.fromHtml turns
 * the font tags into spans. Each bind also loads the "is.ttf" asset font onto the row's text view.
 */
package com.lansalia.farmoonplus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PelakAdapter extends RecyclerView.Adapter<PelakAdapter.ViewHolder> {

    private ArrayList<HashMap<String,String>> result;
    private Context context;
    private Typeface typeface;
    public PelakAdapter(ArrayList<HashMap<String,String>>list,Context context) {
        this.result = list;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pelak_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A key absent from the map gives null; a null Letter makes letter.equals throw below.
        String digit = result.get(position).get("Digit");
        String state = result.get(position).get("State");
        String city = result.get(position).get("City");
        String letter = result.get(position).get("Letter");

        // HTML font tags need a hex color, not a resource id
        String primaryColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.colorPrimary));

        // Example: a colorPrimary of 0xFF3F51B5, masked with 0xFFFFFF, gives "#3F51B5". A non-"G"
        // letter such as "B" yields a sentence with B in red and both place names in that color.
        String htmlText = "";
        // "G" is a special value meaning the place applies to every letter of the plate, so no
        // letter is printed.
        if(letter.equals("G"))
            htmlText=  "همه حروف"+" </font>"+" این پلاک"+" برای "+"استان "+"<font color='"+primaryColor+"'>"+state+"</font>"+" و شهر "+"<font color='"+primaryColor+"'>"+city+"</font>"+" است";
         else
            htmlText = "حرف " + "<font color='red'>" + letter + "</font>"+" این پلاک" + " برای " +"استان " + "<font color='"+primaryColor+"'>"+state+"</font>" + " و شهر "+ "<font color='"+primaryColor+"'>"+ city+"</font>" + " است";


        // SPANNABLE keeps the colored spans editable as a spannable buffer on the TextView.
        holder.txtPelak.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);

        setTypeFace(holder);
    }

    /**
     * Creates the Typeface from assets on each call and sets it on the single text view.
     */
    private void setTypeFace(ViewHolder holder) {
        typeface = Typeface.createFromAsset(context.getAssets(), "is.ttf");
        holder.txtPelak.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return result.size();
    }


    /**
     * Static, because it needs nothing from the adapter; it only caches the text view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPelak;


        public ViewHolder(View itemView) {
            super(itemView);
            txtPelak =  itemView.findViewById(R.id.txtPelak);
        }
    }
}
