/*
 * Binds a list of ComparerModel rows to cards showing a university's name, region, type, a
 * five-slot location rating drawn as icon glyphs, and four seasonal temperature icons.
 * onCreateViewHolder inflates a row, and ViewHanlderConditions caches its views. onBindViewHolder
 * fills those views and attaches click listeners, each of which opens a Dialog for one season's
 * temperature. weatherIndicator and getWeatherText map the same temperature bands to an icon code
 * point and a string resource, so the two stay in step. Missing values arrive as the text "null"
 * and are shown as "NA" or hidden.
 */
package in.mivinor.adapter.comparer;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.ComparerModel;
import in.mivinor.model.WeatherModel;
import in.mivinor.view.imageview.MivinorFontIcons;

import java.util.ArrayList;
import java.util.List;

public class AdapterConditions extends RecyclerView.Adapter<AdapterConditions.ViewHanlderConditions> {

    /**
     * The constructor replaces this with the caller's list, so the adapter reads that same list;
     * after changing it, the caller must notify the adapter for rows to refresh.
     */
    List<ComparerModel>list=new ArrayList<>();
    Context adapterContext;

    /**
     * These are Unicode Private Use Area code points, so they show as glyphs only through a font
     * that maps them, such as the one behind MivinorFontIcons.
     */
    public static final String LOC_ICON="\uf005";
    public static final String VeryCold_icon="\ue900";
    public static final String Cold_icon="\ue901";
    public static final String Pleasant_icon="\ue902";
    public static final String Hot_icon="\ue903";
    public static final String Very_hotIcon="\ue904";
    /**
     * Total slots in the location rating: a rating r draws r dark icons in locDrak and LOC_MAX - r
     * filler icons in location.
     */
    static final int LOC_MAX=5;



    public AdapterConditions(Context context, List<ComparerModel> list){
            this.list=list;
            adapterContext=context;
        }

    @NonNull
    @Override
    public ViewHanlderConditions onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout params from the row XML apply.
        return new ViewHanlderConditions(LayoutInflater.from(adapterContext).inflate(R.layout.comparer_row_item_conditions,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHanlderConditions holder, int position) {
    ComparerModel model=list.get(position);
        holder.title.setText(model.getName_Comparer());
        holder.region.setText(model.getState_Comparer()+", "+model.getCountry_Comparer());

        // The four season strings are captured as finals, so each click listener reads the values
        // of this bind; rebinding a recycled holder replaces the listeners.
        final String janMarTemp=model.getWeather().getJan_mar();
        final String aprJunTemp=model.getWeather().getApr_jun();
        final String julSepTemp=model.getWeather().getJul_sep();
        final String octDecTemp=model.getWeather().getOct_dec();

        holder.temperatureLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at click time, so a season stored as the text "null" makes the
                // tap do nothing. A fresh Dialog is built on each tap, and it needs a context that
                // can show windows, such as an Activity.
                if (!janMarTemp.equals("null")) {
                    Dialog dialog = new Dialog(adapterContext);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView weatherText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView weatherDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    MivinorFontIcons imageView = dialog.findViewById(R.id.dialog_temp_icon);
                    // Icon and description come from the same bands, e.g. "18.5" gives the
                    // Pleasant glyph and R.string.pleasant.
                    imageView.setText(weatherIndicator(janMarTemp));
                    weatherText.setText(janMarTemp);
                    weatherDesc.setText(getWeatherText(janMarTemp));
                    dialog.setTitle("Jan - Mar");
                    dialog.show();
                }
            }
        });
        holder.temperatureLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!aprJunTemp.equals("null")) {
                    Dialog dialog = new Dialog(adapterContext);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView weatherText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView weatherDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    MivinorFontIcons imageView = dialog.findViewById(R.id.dialog_temp_icon);
                    imageView.setText(weatherIndicator(aprJunTemp));
                    weatherText.setText(aprJunTemp);
                    weatherDesc.setText(getWeatherText(aprJunTemp));
                    dialog.setTitle("Apr - Jun");
                    dialog.show();
                }
            }
        });
        holder.temperatureLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!julSepTemp.equals("null")) {
                    Dialog dialog = new Dialog(adapterContext);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView weatherText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView weatherDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    MivinorFontIcons imageView = dialog.findViewById(R.id.dialog_temp_icon);
                    imageView.setText(weatherIndicator(julSepTemp));
                    weatherText.setText(julSepTemp);
                    weatherDesc.setText(getWeatherText(julSepTemp));
                    dialog.setTitle("Jul - Sep");
                    dialog.show();
                }
            }
        });
        holder.temperatureLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!octDecTemp.equals("null")) {
                    Dialog dialog = new Dialog(adapterContext);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView weatherText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView weatherDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    MivinorFontIcons imageView = dialog.findViewById(R.id.dialog_temp_icon);
                    imageView.setText(weatherIndicator(octDecTemp));
                    weatherText.setText(octDecTemp);
                    weatherDesc.setText(getWeatherText(octDecTemp));
                    dialog.setTitle("Oct - Dec");
                    dialog.show();
                }

            }
        });


        /*Universtity type

                 */
           if(model.getTypeOfUniversity().equalsIgnoreCase("public")||model.getTypeOfUniversity().equalsIgnoreCase("private")){
               // Only "public" or "private", in any case, are shown, with the text as stored; any
               // other value sets the view to GONE so it takes no space.
               holder.type.setText(model.getTypeOfUniversity());
               holder.type.setVisibility(View.VISIBLE);
           }else {
                   holder.type.setVisibility(View.GONE);
               }



        /*Universtity location

                             */
         String locationstrng=model.getLocation();

            // The text "null" means no rating, so locDrak shows NA and the filler view is hidden.
            // Otherwise the text must parse as an integer.
            if (locationstrng.equalsIgnoreCase("null")){
                holder.locDrak.setText("NA");
                holder.location.setVisibility(View.GONE);
            }
            else
            {
                int rating=Integer.parseInt(locationstrng);
                holder.location.setVisibility(View.VISIBLE);
                // For rating 3 this gives two filler icons here and three dark icons in locDrak. A
                // rating above LOC_MAX gives a negative count, which viewSetter turns into an
                // empty string.
                holder.location.setText(viewSetter(LOC_ICON,LOC_MAX-rating));
                holder.locDrak.setText(viewSetter(LOC_ICON,rating));
            }


        /*Universtity weather conditions

                             */
            WeatherModel weathervalue=model.getWeather();
            String weathervaluestrng = model.getWeather().getApr_jun();

            // The Apr - Jun value alone decides whether all four season cells show NA; when it is
            // present, the other three are parsed as numbers with no check of their own.
            if (weathervaluestrng.equalsIgnoreCase("null")){
                holder.jan.setText("NA");
                holder.apr.setText("NA");
                holder.jul.setText("NA");
                holder.oct.setText("NA");
            }
            else
            {
                Log.d("Jan temperature:",""+weathervalue.getJan_mar());
                holder.jan.setText(weatherIndicator(weathervalue.getJan_mar()));
                holder.apr.setText(weatherIndicator(weathervalue.getApr_jun()));
                holder.jul.setText(weatherIndicator(weathervalue.getJul_sep()));
                holder.oct.setText(weatherIndicator(weathervalue.getOct_dec()));
            }
    }

    /**
     * Maps a numeric temperature string to one of five glyphs: up to 0 very cold, above 0 to 12
     * cold, above 12 to 24 pleasant, above 24 to 36 hot, and above 36 very hot. Each upper bound
     * is inclusive, e.g. 12.0 gives Cold and 12.1 gives Pleasant. Float.parseFloat throws
     * NumberFormatException on text such as "null".
     */
    String weatherIndicator(String value){
        String icontext ;
        float point=Float.parseFloat(value);
        if (point <= 0.0) {
            icontext = VeryCold_icon;
        } else if (point <= 12.0) {
            icontext = Cold_icon;
        } else if (point <= 24.0 && point > 12.0) {
            icontext = Pleasant_icon;
        } else if (point <= 36.0) {
            icontext = Hot_icon;
        } else {
            icontext = Very_hotIcon;
        }
        return icontext;
    }
    /**
     * Uses the same bands as weatherIndicator, so a dialog's description matches its icon; the
     * strings come from the adapter context's resources and follow its locale.
     */
    String getWeatherText(String avgTemp_inCelsius)
    {
        String description;
        float point=Float.parseFloat(avgTemp_inCelsius);
        if (point<= 0.0)
            description = adapterContext.getResources().getString(R.string.very_cold);
        else if (point <= 12.0)
            description = adapterContext.getResources().getString(R.string.cold);
        else if (point <= 24.0 && point > 12.0)
            description = adapterContext.getResources().getString(R.string.pleasant);
        else if (point <= 36.0)
            description = adapterContext.getResources().getString(R.string.hot);
        else
            description = adapterContext.getResources().getString(R.string.very_hot);
        return description;
    }

    /**
     * Repeats SymbolType MAX times, each copy followed by a space, e.g. (icon, 3) gives three
     * icons and three spaces. A MAX of zero or less skips the loop and returns an empty string.
     */
    String viewSetter(String SymbolType,int MAX){
        String SymbolSet="";
        for (int i=0;i<MAX;i++){
            SymbolSet=SymbolSet+SymbolType+" ";}
        return SymbolSet;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once per holder, so binding does not repeat findViewById; every id
     * must exist in comparer_row_item_conditions, or the field is null.
     */
    public class ViewHanlderConditions extends RecyclerView.ViewHolder {

        TextView title,region,type,location,locDrak,jan,apr,jul,oct;
        /**
         * The four tappable season containers, in the order Jan - Mar, Apr - Jun, Jul - Sep, Oct -
         * Dec, matching the listeners set in onBindViewHolder.
         */
        LinearLayout temperatureLayout1,temperatureLayout2,temperatureLayout3,temperatureLayout4;

        public ViewHanlderConditions(@NonNull View itemView) {
            super(itemView);

            title=itemView.findViewById(R.id.cd_univCardName);
            region=itemView.findViewById(R.id.cd_univCardRegion);
            type=itemView.findViewById(R.id.cd_univType);
            location=itemView.findViewById(R.id.cd_univLoc);
            locDrak=itemView.findViewById(R.id.cd_univLocDark);
            jan=itemView.findViewById(R.id.jan);
            apr=itemView.findViewById(R.id.apr);
            jul=itemView.findViewById(R.id.jul);
            oct=itemView.findViewById(R.id.oct);

            temperatureLayout1 = itemView.findViewById(R.id.temperature_layout_1);
            temperatureLayout2 = itemView.findViewById(R.id.temperature_layout_2);
            temperatureLayout3 = itemView.findViewById(R.id.temperature_layout_3);
            temperatureLayout4 = itemView.findViewById(R.id.temperature_layout_4);
        }
    }
}
