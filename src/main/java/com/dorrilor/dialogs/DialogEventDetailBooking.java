/*
 * Builds and shows a full-screen booking popup for one event, then passes the seat count typed
 * into it to a registered listener. showDialogProfileDetail inflates the layout and stores its
 * text views in fields. It fills the dress code and location name directly, then starts
 * ConvertionDateTime, which works out weekday names off the main thread and fills the date and
 * time views through those same fields. Closing by IcClose or the back key plays a fade-out and
 * dismisses the dialog only when the fade-out ends. The submit listener is read at click time, so
 * it can be set before or after showing.
 */
package com.dorrilor.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.dorrilor.R;
import com.dorrilor.models.EventsModel;
import com.dorrilor.utils.Utilities;

import hk.ids.gws.android.sclick.SClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DialogEventDetailBooking
{
    /**
     * These view references are overwritten on every show, so they point at the most recently
     * shown dialog, and the background task writes through them whenever it finishes.
     */
    private EditText EdSpace;
    public ImageView IcClose;
    private TextView TxtDress;
    private TextView TxtEventName;
    private TextView TxtStartDay;
    private TextView TxtStartDate;
    private TextView TxtEndDay;
    private TextView TxtEndDate;
    private TextView TxtStartTime;
    private TextView TxtEndTime;
    private TextView TxtDateTo;
    private TextView TxtTimeTo;

    /**
     * Read only when submit is tapped; when it is null, a submit that passes both checks does
     * nothing.
     */
    private OnClickSubmitButtonListener onClickSubmitButtonListener;

    public interface OnClickSubmitButtonListener {
        /**
         * Receives the seat field text exactly as typed: non-empty, but not parsed or
         * range-checked.
         */
        public void setOnClickSubmitButtonListener(String Seats);
    }
    public void setOnClickSubmitButtonListener(OnClickSubmitButtonListener onClickSubmitButtonListener) {
        this.onClickSubmitButtonListener = onClickSubmitButtonListener;
    }

    private Context mContext;
    public DialogEventDetailBooking(Context Context) {
        mContext = Context;
    }

    @SuppressLint("SetTextI18n")
    public void showDialogProfileDetail(final EventsModel eventsModel) throws Exception{
        // When the check returns false, the method returns before building anything, so no dialog
        // appears.
        if (!SClick.check("sclick:button-click"))
            return;
        final AppCompatDialog myDialog = new AppCompatDialog(mContext);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_view_event_booking_popup);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen with no system dim; the darkened look comes from
        // ViewBackgroundColor fading in instead.
        myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Status bar colouring needs API 21 or later; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myDialog.getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
        // Outside taps do not cancel, so IcClose and back are the only ways out, and both animate.
        myDialog.setCanceledOnTouchOutside(false);
        IcClose = (ImageView) myDialog.findViewById(R.id.IcClose);
        TxtDress = (TextView) myDialog.findViewById(R.id.TxtDress);
        TxtEventName = (TextView) myDialog.findViewById(R.id.TxtEventName);
        TxtStartDay = (TextView) myDialog.findViewById(R.id.TxtStartDay);
        TxtStartDate = (TextView) myDialog.findViewById(R.id.TxtStartDate);
        TxtEndDay = (TextView) myDialog.findViewById(R.id.TxtEndDay);
        TxtEndDate = (TextView) myDialog.findViewById(R.id.TxtDateEnd);
        TxtStartTime = (TextView) myDialog.findViewById(R.id.TxtStartTime);
        TxtEndTime = (TextView) myDialog.findViewById(R.id.TxtEndTime);
        TxtDateTo = (TextView) myDialog.findViewById(R.id.TxtDateTo);
        TxtTimeTo = (TextView) myDialog.findViewById(R.id.TxtTimeTo);
        EdSpace = (EditText) myDialog.findViewById(R.id.EdSpace);
        // With a null model, all text views keep their layout defaults and no background task
        // runs.
        if (eventsModel!=null){
            // An empty dress code leaves the view untouched; otherwise, for example, "Formal"
            // becomes "Formal Dress".
            if (eventsModel.getDressCode().length() > 0)
                TxtDress.setText(eventsModel.getDressCode() + " Dress");

            TxtEventName.setText(eventsModel.getEventLocationName());

            // Weekdays, dates and times are filled later, on the main thread, when the task
            // completes; the dialog may already be visible by then.
            new ConvertionDateTime(eventsModel).execute();
        }
        Button Btnsubmit = (Button) myDialog.findViewById(R.id.BtnSubmit);
        final LinearLayout LayMainContainer = (LinearLayout) myDialog.findViewById(R.id.LayMainContainer);
        final View ViewBackgroundColor = myDialog.findViewById(R.id.ViewBackgroundColor);

        final Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fadein_dialog_anim);
        final Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.fadeout_dialog_anim);
        final Animation popupAnim = AnimationUtils.loadAnimation(mContext, R.anim.profile_detail_popup_anim);
        LayMainContainer.setVisibility(View.VISIBLE);
        LayMainContainer.startAnimation(popupAnim);

        // The backdrop starts 500 ms after the card. Handler() binds to the calling thread's
        // looper, so this method must run on a thread with a Looper, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewBackgroundColor.setVisibility(View.VISIBLE);
                ViewBackgroundColor.startAnimation(fadeIn);
            }
        }, 500);

        // Back is consumed, so the dialog is never cancelled directly. Back is routed through
        // IcClose, so closing always plays the fade-out.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!SClick.check("sclick:button-click"))
                        return true;
                    IcClose.performClick();
                    return true;
                }
                return false;
            }
        });

        IcClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is deferred to the end of the fade-out. The listener is attached in
                // this same click handler, before the next frame draws the animation, so its end
                // callback still fires.
                ViewBackgroundColor.startAnimation(fadeout);
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        myDialog.dismiss();
                        ViewBackgroundColor.setVisibility(View.GONE);
                        // The seat field is emptied after the dialog is dismissed.
                        EdSpace.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        Btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Checks run in order: empty text, then network, then the listener. A failed check
             // shows a toast and leaves the dialog open, and success does not dismiss it here
             // either.
             String Seats = EdSpace.getText().toString();
                if (Seats.length() == 0){
                    Toast.makeText(mContext,R.string.enter_the_seats_first, Toast.LENGTH_SHORT).show();
                }
                else if (!Utilities.isNetworkAvailable(mContext)){
                    Toast.makeText(mContext,R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if (onClickSubmitButtonListener != null)
                        onClickSubmitButtonListener.setOnClickSubmitButtonListener(Seats);
                }
            }
        });

        myDialog.show();
    }
    @SuppressLint("StaticFieldLeak")
    private class ConvertionDateTime extends AsyncTask<Void,Void,String[]>{
       private EventsModel eventsModel;
        /**
         * Slot 0 holds the start weekday and slot 1 the end weekday; both stay null if parsing
         * fails.
         */
        private  String[] dateTimeArr = new String[2];
        ConvertionDateTime(EventsModel eventsModel)
        {
            this.eventsModel = eventsModel;
        }
        @Override
        protected String[] doInBackground(Void... Voids) {
            try {
                // Dates must match dd/MMM/yyyy with English month abbreviations; any other shape
                // throws ParseException, which is caught below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                Date startDate = simpleDateFormat.parse(eventsModel.getStartDate());
                // No locale is passed, so the weekday name follows the device's default locale,
                // e.g. "Friday" on an English device.
                SimpleDateFormat formate = new SimpleDateFormat("EEEE");
                String Startday=formate.format(startDate);

                Date endDate = simpleDateFormat.parse(eventsModel.getEndDate());
                SimpleDateFormat formate1 = new SimpleDateFormat("EEEE");
                String Endday=formate1.format(endDate);

                // Both slots are set together only after both dates parse, so a bad end date also
                // discards the start weekday.
                dateTimeArr[0] = Startday ;
                dateTimeArr[1] = Endday ;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateTimeArr;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String[] S) {
            super.onPostExecute(S);
            try {

                // Reads the task's own array rather than S, which is the same object. A null slot
                // makes length() throw; the catch swallows that, so the date and time code below
                // still runs.
                String Startday = dateTimeArr[0];
                String Endday = dateTimeArr[1];

                // A parsed weekday gets a trailing comma, e.g. "Friday,".
                if (Startday.length() > 0)
                    TxtStartDay.setText(Startday+",");

                if (Endday.length() > 0)
                    TxtEndDay.setText(Endday+",");

            } catch (Exception e) {
                e.printStackTrace();
            }
            /***********Show date */
            if (eventsModel.getStartDate().length() > 0 && eventsModel.getEndDate().length() > 0) {
                // Identical start and end dates show only the start date, hide the "to" label, and
                // clear the end weekday set above.
                if (eventsModel.getStartDate().equals(eventsModel.getEndDate())) {
                    TxtStartDate.setText(eventsModel.getStartDate());
                    TxtEndDate.setText("");
                    TxtDateTo.setVisibility(View.GONE);
                    TxtEndDay.setText("");
                }
                else{
                    TxtStartDate.setText(eventsModel.getStartDate());
                    TxtEndDate.setText(eventsModel.getEndDate());
                    TxtDateTo.setVisibility(View.VISIBLE);
                }
            }
            /***********Show time */
            if (eventsModel.getStartTime().equals(eventsModel.getEndTime())) {
                TxtStartTime.setText(eventsModel.getStartTime());
                TxtEndTime.setText("");
                TxtTimeTo.setText("");
            }
            else {
                TxtStartTime.setText(eventsModel.getStartTime());
                TxtEndTime.setText(eventsModel.getEndTime());
            }
        }
    }
}
