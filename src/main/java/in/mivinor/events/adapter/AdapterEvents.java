/*
 * Binds a list of Events to rows that show an image, the event name, the date and time of the
 * first upcoming session, the session titles joined into one line and an optional live badge.
 * Because rows are recycled, onBindViewHolder first resets every row field and clears the click
 * listener, then fills them from the first UpcomingEvent. Parse failures are caught and leave the
 * row in that cleared state. A tap opens EventsActivity with the event's fields as extras. The
 * three SimpleDateFormat fields are shared by every binding on this adapter.
 */
package in.mivinor.events.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.events.model.Events;
import in.mivinor.events.model.UpcomingEvent;
import in.mivinor.events.view.EventsActivity;
import in.mivinor.network.Urls;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterEvents extends RecyclerView.Adapter<AdapterEvents.myViewHolder> {

	public static final String TAG = AdapterEvents.class.getSimpleName();
	private Context context;
	private List<Events> list;

	SimpleDateFormat myDayFormat;
	SimpleDateFormat myMonthFormat;
	SimpleDateFormat serverDateFormat;

	Boolean isTimeLeftToLive;

	public static class myViewHolder extends RecyclerView.ViewHolder {

		View clickLayout;
		public TextView nameTv, venueTv, timeTv, dayTv, monthTv, multipleDates;
		public TextView eventType;
		public LottieAnimationView liveIcon;
		public TextView liveText;
		public ImageView img;
		public TextView venueIconTv;

		public myViewHolder(View view) {
			super(view);

			clickLayout = view.findViewById(R.id.selector_events);
			nameTv = (TextView) view.findViewById(R.id.event_name_list);
			timeTv = (TextView) view.findViewById(R.id.eventTime);
			venueTv = (TextView) view.findViewById(R.id.event_venue_list);
			dayTv = view.findViewById(R.id.event_day_list);
			monthTv = view.findViewById(R.id.event_day_month);
			multipleDates = view.findViewById(R.id.multipleDates);
			eventType = view.findViewById(R.id.eventType);
			liveIcon = view.findViewById(R.id.liveIcon);
			liveText = view.findViewById(R.id.liveText);
			img = view.findViewById(R.id.img);
			venueIconTv = view.findViewById(R.id.event_venue_icon);
		}
	}

	public AdapterEvents(Context context, List<Events> list) {
		this.list = list;
		this.context = context;

		// The Z pattern reads numeric offsets such as +0530. A start time in any other shape makes
		// parse throw, and that is caught in onBindViewHolder.
		serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		// d gives the day without padding (5, not 05), and MMM gives a short month name in the
		// default locale.
		myDayFormat = new SimpleDateFormat("d");
		myMonthFormat = new SimpleDateFormat("MMM");
		
		// The list must not be null, since its size is read here and on every getItemCount.
		Log.e(TAG, "event count: "+Integer.toString(this.list.size()));
	}

	@Override
	public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.events_list_item, parent, false);
		return new myViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(myViewHolder holder, int position) {
		final Events model = list.get(position);
		List<UpcomingEvent> upcomingEventList = model.getUpcomingEvents();
		
		// The image path is appended to EVENT_IMAGE_BASE_URL, and the default drawable shows while
		// it loads or if loading fails.
		Glide.with(context)
				.load(Urls.EVENT_IMAGE_BASE_URL + model.getImgUrl())
				.placeholder(R.drawable.event_default)
				.error(R.drawable.event_default)
				.into(holder.img);
		
		holder.nameTv.setText(model.getName());

		// INVISIBLE rather than GONE keeps the row layout the same whether or not the marker
		// shows.
		holder.multipleDates.setVisibility(model.getHasMultipleDates()?View.VISIBLE:View.INVISIBLE);

		// A recycled holder still carries the previous event's text, listener and badge, so each
		// field the binding may set is cleared first.
		holder.timeTv.setText("");
		holder.dayTv.setText("");
		holder.monthTv.setText("");
		holder.venueTv.setText("");
		holder.venueIconTv.setText("");
		holder.clickLayout.setOnClickListener(null);
		holder.liveIcon.setVisibility(View.INVISIBLE);
		holder.liveText.setVisibility(View.INVISIBLE);

		// When the list is null, nothing below is rebound, so the row keeps the cleared values,
		// hidden live badge and no click listener set above.
		if (model.getUpcomingEvents() != null) {
			try {
				// The first upcoming entry is treated as the event's next session. An empty list
				// throws here and is caught below, leaving the row's text and click listener as
				// cleared above.
				String myDay = myDayFormat.format(serverDateFormat.parse(upcomingEventList.get(0).getStartsAt()));
				String myMonth = myMonthFormat.format(serverDateFormat.parse(upcomingEventList.get(0).getStartsAt()));

				String myTime = new SimpleDateFormat("h:mm a").format(serverDateFormat.parse(upcomingEventList.get(0).getStartsAt()));

				String time = myTime + " | " + upcomingEventList.get(0).getDuration() + " hr(s)";
				// Only the first session decides between the two icon glyphs.
				if(model.getUpcomingEvents().get(0).isVirtual())
					holder.venueIconTv.setText("\uf109");
				else
					holder.venueIconTv.setText("\uf041");
				holder.timeTv.setText(time);

				holder.dayTv.setText(myDay);
				holder.monthTv.setText(myMonth);

				String venues = "";
				// Every session title is joined with a comma and space, then the trailing
				// separator is cut. For titles A and B the loop builds "A, B, " and the substring
				// drops the last two characters, giving "A, B".
				for(UpcomingEvent upcomingEvent : upcomingEventList)
					venues += upcomingEvent.getTitle() + ", ";

				if(!venues.equals(""))
                    venues = venues.substring(0, venues.length() - 2);

				holder.venueTv.setText(venues);

				// The listener is set only after all parsing succeeded, so a row whose start time
				// failed to parse cannot be tapped.
				holder.clickLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent eventIntent = new Intent(context, EventsActivity.class);
						eventIntent.putExtra("id", Integer.toString(model.getId()));
						eventIntent.putExtra("name", model.getName());
						eventIntent.putExtra("description", model.getDescription());
						// The cast needs the list object itself to implement Serializable, or the
						// tap throws at this point.
						eventIntent.putExtra("upcoming_venues", (Serializable)model.getUpcomingEvents());
						eventIntent.putExtra("registration_closed", model.isRegistrationClosed());
						eventIntent.putExtra("user_registered", model.isUserRegistered());
						eventIntent.putExtra("is_live", model.isLive());
						context.startActivity(eventIntent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The live badge re-parses the first session's times independently, so it can appear
			// even when the block above failed.
			if (model.isLive()) {
				// Unlike the shared formatters, this one fixes the English locale.
				SimpleDateFormat liveFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
				Date liveTime=null;
				Date startTime=null;
				try {
					liveTime = liveFormat.parse(upcomingEventList.get(0).getLivetime());
					startTime = liveFormat.parse(upcomingEventList.get(0).getStartsAt());

					// The whole gap in minutes is kept. For example, a 90 minute gap gives 90,
					// and a negative gap gives a negative value.
					long diff = startTime.getTime() - liveTime.getTime();
					long diffMinutes = diff / (60 * 1000);

					holder.liveIcon.setVisibility(View.VISIBLE);
					holder.liveText.setVisibility(View.VISIBLE);

					// For example, a gap of 0 or 1 gives "Starts in 1 min", 2 to 30 gives "Starts
					// in 30 mins", and anything above 30 or below 0 shows "Live".
					if(diffMinutes == 0 || diffMinutes == 1)
						holder.liveText.setText("Starts in "+diffMinutes+" min");
					else if(diffMinutes<=30 && diffMinutes>0)
						holder.liveText.setText("Starts in "+diffMinutes+" mins");
					else
						holder.liveText.setText("Live");
				}catch (Exception e){
					// A parse failure here leaves the badge hidden, because visibility is only set
					// after both times parse.
					e.printStackTrace();
				}
			}
			else{
				holder.liveIcon.setVisibility(View.INVISIBLE);
				holder.liveText.setVisibility(View.INVISIBLE);
			}
		}
	}

}
