/*
 * Builds a publishing form with four style tiles, a start time from DateTimeDialog, a duration and
 * a companion count from list pickers, a Restaurant from RestaurantListActivity, a description
 * from EditContextActivity, and a SlipButton switch. onCreate runs initViews first, then fills the
 * form from an optional "auctionValue" map. The upload button rejects any field that still shows
 * its initial text, adds a year to the start time and requires that time to be at least six hours
 * ahead, then sends message 2 to handler. A RESULT_OK reply to PUBLISH_REQUEST sets
 * AppConfig.dinnerPublished, returns RESULT_OK and finishes.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.Restaurant;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.DateTimeDialog;
import com.mitarel.android.dialog.ListPickerDialog;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.mitarel.android.view.SlipButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UploadNewActivity extends SuperActivity
    implements android.view.View.OnClickListener
{

    public static final int RESTAURANT_REQUEST = 1;
    public static final int PUBLISH_REQUEST = 2;
    public static final int INSTRUCTION_REQUEST = 3;
    private TextView startTimeView;
    TextView lastTimeView;
    private TextView addressView;
    TextView friendTogetherView;
    private TextView instructionView;
    private TextView uploadButton;
    private LinearLayout startTimeLayout;
    private LinearLayout lastTimeLayout;
    private LinearLayout addressLayout;
    private LinearLayout friendTogetherLayout;
    private LinearLayout instructionLayout;
    SlipButton takePhotoSwitch;
    private String startTimeText;
    private String lastTimeText;
    private String addressText;
    String instructionText;
    /**
     * Start time in epoch milliseconds, set by the upload button from the start text once a year
     * has been added.
     */
    long publishTimeMillis;
    Restaurant restaurant;
    /**
     * The five style arrays share one index: entry i of each array belongs to tile i, for i from 0
     * to 3.
     */
    private LinearLayout styleLayouts[] = new LinearLayout[4];
    ImageView styleImages[] = new ImageView[4];
    ImageView styleLines[] = new ImageView[4];
    int styleIconsSelected[] = {
        R.drawable.dinner_style_1, R.drawable.dinner_style_2, R.drawable.dinner_style_3, R.drawable.dinner_style_4
    };
    int styleIconsGray[] = {
        R.drawable.dinner_style_gray_1, R.drawable.dinner_style_gray_2, R.drawable.dinner_style_gray_3, R.drawable.dinner_style_gray_4
    };
    int styleBackgrounds[] = {
        R.drawable.dinner_style_1_bg, R.drawable.dinner_style_2_bg, R.drawable.dinner_style_3_bg, R.drawable.dinner_style_4_bg
    };
    /**
     * Index 0 to 3 of the chosen style; onCreate can set it from the "occasion" entry.
     */
    int occasionIndex;
    /**
     * Duration in milliseconds; onCreate can set it from the "duration" entry.
     */
    long durationMillis;
    int personCount;
    /**
     * Raw map of earlier values passed under "auctionValue"; its entries are read with casts to
     * Integer, Restaurant, Long, String and Boolean.
     */
    HashMap auctionParams;
    LoadingDialog loadingDialog;
    Intent resultIntent;
    Handler handler;

    public UploadNewActivity()
    {
        occasionIndex = 0;
        // 0x36ee80 is 3,600,000 ms, so the default duration is 60 minutes.
        durationMillis = 0x36ee80L;
        personCount = 0;
        handler = new UploadNewHandler(this);
    }

    private void initViews()
    {
        ((RelativeLayout)findViewById(R.id.back_but)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("\u53D1\u5E03\u996D\u5C40");
        styleLayouts[0] = (LinearLayout)findViewById(R.upload.dinner_style_lay_1);
        styleLayouts[1] = (LinearLayout)findViewById(R.upload.dinner_style_lay_2);
        styleLayouts[2] = (LinearLayout)findViewById(R.upload.dinner_style_lay_3);
        styleLayouts[3] = (LinearLayout)findViewById(R.upload.dinner_style_lay_4);
        styleImages[0] = (ImageView)findViewById(R.upload.dinner_style_1);
        styleImages[1] = (ImageView)findViewById(R.upload.dinner_style_2);
        styleImages[2] = (ImageView)findViewById(R.upload.dinner_style_3);
        styleImages[3] = (ImageView)findViewById(R.upload.dinner_style_4);
        styleLines[0] = (ImageView)findViewById(R.upload.dinner_style_line_1);
        styleLines[1] = (ImageView)findViewById(R.upload.dinner_style_line_2);
        styleLines[2] = (ImageView)findViewById(R.upload.dinner_style_line_3);
        styleLines[3] = (ImageView)findViewById(R.upload.dinner_style_line_4);
        startTimeLayout = (LinearLayout)findViewById(R.upload.start_time_lay);
        startTimeLayout.setOnClickListener(this);
        lastTimeLayout = (LinearLayout)findViewById(R.upload.last_time_lay);
        lastTimeLayout.setOnClickListener(this);
        addressLayout = (LinearLayout)findViewById(R.upload.address_lay);
        addressLayout.setOnClickListener(this);
        startTimeView = (TextView)findViewById(R.upload.start_time_textview);
        lastTimeView = (TextView)findViewById(R.upload.last_time_textview);
        addressView = (TextView)findViewById(R.upload.address_textview);
        takePhotoSwitch = (SlipButton)findViewById(R.setting.splitbutton);
        // The switch starts checked, and onCreate may override it from "isTakephoto".
        takePhotoSwitch.setCheck(true);
        uploadButton = (TextView)findViewById(R.upload.upload_but);
        uploadButton.setOnClickListener(this);
        friendTogetherView = (TextView)findViewById(R.upload.friend_together_textview);
        instructionView = (TextView)findViewById(R.upload.instruction_textview);
        friendTogetherLayout = (LinearLayout)findViewById(R.upload.friend_together_lay);
        friendTogetherLayout.setOnClickListener(this);
        instructionLayout = (LinearLayout)findViewById(R.upload.instruction_lay);
        instructionLayout.setOnClickListener(this);
        // Each tile gets its index as a tag and its own DinnerStyleClickListener instance.
        for (int i = 0; i < 4; i++)
        {
            styleLayouts[i].setTag(Integer.valueOf(i));
            styleLayouts[i].setOnClickListener(new DinnerStyleClickListener(this));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request 1 is the restaurant pick, 2 is publishing and 3 is the description editor; each
        // runs only on RESULT_OK.
        if (requestCode == RESTAURANT_REQUEST && resultCode == RESULT_OK)
        {
            // The picked Restaurant replaces any one filled in from the map, and its address is
            // shown in the font_h13 style.
            restaurant = (Restaurant)intent.getSerializableExtra("restaurant");
            addressView.setText(restaurant.getAddress());
            addressView.setTextAppearance(this, R.style.font_h13);
        } else
        if (requestCode == PUBLISH_REQUEST && resultCode == RESULT_OK)
        {
            // This flag in AppConfig is set before RESULT_OK is returned to this activity's
            // caller.
            AppConfig.dinnerPublished = true;
            resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        } else
        if (requestCode == INSTRUCTION_REQUEST && resultCode == RESULT_OK)
        {
            String s = intent.getStringExtra("result");
            // An empty or missing description puts back the initial text in the font_h14 style, so
            // the upload check still treats the field as not filled.
            if (s != null && s.length() > 0)
            {
                instructionView.setText(s);
                instructionView.setTextAppearance(this, R.style.font_h13);
                return;
            }
            instructionView.setText("\u8BF7\u586B\u5199");
            instructionView.setTextAppearance(this, R.style.font_h14);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.back_but:
            finish();
            break;

        case R.upload.start_time_lay:
        {
            Date date;
            startTimeText = startTimeView.getText().toString();
            date = null;
            // The shown text is parsed so the dialog can open at that time; if it is empty or
            // doesn't match "M-d  E H:mm", date stays null.
            if (startTimeText.length() > 0)
            {
                startTimeText = startTimeView.getText().toString();
                SimpleDateFormat format = new SimpleDateFormat("M-d  E H:mm", Locale.CHINA);
                try
                {
                    date = format.parse(startTimeText);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            DateTimeDialog dialog = new DateTimeDialog(this, R.style.myDialogTheme2, startTimeView, date, false);
            dialog.show();
            dialog.setTitleText("\u9009\u62E9\u996D\u5C40\u5F00\u59CB\u65F6\u95F4");
            dialog.setLinkedViews(lastTimeView, null);
            break;
        }

        case R.upload.last_time_lay:
        {
            // Nine fixed choices from 30 to 210 minutes; DurationPickerDialog receives this
            // activity twice, once as the context and once as the owner.
            ArrayList durations = new ArrayList();
            durations.add(" 30  \u5206\u949F");
            durations.add(" 45  \u5206\u949F");
            durations.add(" 60  \u5206\u949F");
            durations.add(" 75  \u5206\u949F");
            durations.add(" 90  \u5206\u949F");
            durations.add("120  \u5206\u949F");
            durations.add("150  \u5206\u949F");
            durations.add("180  \u5206\u949F");
            durations.add("210  \u5206\u949F");
            ListPickerDialog dialog = new DurationPickerDialog(this, this, R.style.myDialogTheme2, durations, true);
            dialog.show();
            dialog.setTitleText("\u9009\u62E9\u6301\u7EED\u65F6\u95F4");
            break;
        }

        case R.upload.address_lay:
            startActivityForResult(new Intent(this, RestaurantListActivity.class), RESTAURANT_REQUEST);
            break;

        case R.upload.upload_but:
        {
            // MONTH counts from zero.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            startTimeText = startTimeView.getText().toString();
            lastTimeText = lastTimeView.getText().toString();
            addressText = addressView.getText().toString();
            instructionText = instructionView.getText().toString();
            // Each field that still shows its initial text triggers its own MessageTip and stops
            // the upload. The checks run in form order, so only the first unfilled field is
            // reported.
            if (startTimeText.equals("\u8BF7\u9009\u62E9"))
            {
                MessageTip.makeText(this, "\u8BF7\u9009\u62E9\u996D\u5C40\u5F00\u59CB\u65F6\u95F4", 0).show();
                break;
            }
            if (lastTimeText.equals("\u8BF7\u9009\u62E9"))
            {
                MessageTip.makeText(this, "\u8BF7\u9009\u62E9\u996D\u5C40\u6301\u7EED\u65F6\u95F4", 0).show();
                break;
            }
            if (addressText.equals("\u8BF7\u9009\u62E9"))
            {
                MessageTip.makeText(this, "\u8BF7\u9009\u62E9\u996D\u5C40\u5730\u70B9", 0).show();
                break;
            }
            if (instructionText.equals("\u8BF7\u586B\u5199"))
            {
                MessageTip.makeText(this, "\u8BF7\u586B\u5199\u60A8\u7684\u996D\u5C40\u8BF4\u660E", 0).show();
                break;
            }
            SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-M-d  E H:mm", Locale.CHINA);
            try
            {
                // The start time carries no year: an earlier month belongs to the next year
                if (Integer.valueOf(startTimeText.split("-")[0]).intValue() < month + 1)
                {
                    // For example, in November the month is 10, so a start of "2-14 ..." gives 2 <
                    // 11 and takes next year, while a start in November itself keeps this year.
                    startTimeText = (year + 1) + "-" + startTimeText;
                } else
                {
                    startTimeText = year + "-" + startTimeText;
                }
                // This parse only validates. A month prefix that isn't a number, or text that
                // doesn't match the full pattern, lands in the catch below, which reports the
                // error and stops the upload.
                fullFormat.parse(startTimeText).getTime();
            }
            catch (Exception e)
            {
                MessageTip.makeText(this, "\u65F6\u95F4\u683C\u5F0F\u6709\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u5C1D\u8BD5", 0).show();
                e.printStackTrace();
                break;
            }
            try
            {
                // The same text is parsed again with the same pattern, this time to keep the
                // millisecond value.
                publishTimeMillis = (new SimpleDateFormat("yyyy-M-d  E H:mm", Locale.CHINA)).parse(startTimeText).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // 21,600,000 ms is six hours; a start closer than that, or in the past, shows a tip
            // and stops the upload.
            if (publishTimeMillis - System.currentTimeMillis() - 21600000L < 0L)
            {
                MessageTip.makeText(this, "\u8BF7\u53D1\u5E03\u81F3\u5C116\u4E2A\u5C0F\u65F6\u4EE5\u540E\u7684\u996D\u5C40", 0).show();
                break;
            }
            // Message 2 is sent only after every check above has passed.
            handler.sendEmptyMessage(2);
            break;
        }

        case R.upload.friend_together_lay:
        {
            // Entry 0 is the same text that onCreate shows for a count of 0, and entry k otherwise
            // holds k padded with spaces, so the list index equals the count.
            ArrayList friendCounts = new ArrayList();
            friendCounts.add("\u4EC5\u9650\u672C\u4EBA");
            friendCounts.add("   1   ");
            friendCounts.add("   2   ");
            friendCounts.add("   3   ");
            friendCounts.add("   4   ");
            friendCounts.add("   5   ");
            friendCounts.add("   6   ");
            friendCounts.add("   7   ");
            friendCounts.add("   8   ");
            friendCounts.add("   9   ");
            friendCounts.add("  10   ");
            friendCounts.add("  11   ");
            friendCounts.add("  12   ");
            friendCounts.add("  13   ");
            friendCounts.add("  14   ");
            friendCounts.add("  15   ");
            friendCounts.add("  16   ");
            ListPickerDialog dialog = new FriendCountPickerDialog(this, this, R.style.myDialogTheme2, friendCounts, true);
            dialog.show();
            dialog.setTitleText("\u9009\u62E9\u53EF\u643A\u5E26\u4EBA\u6570");
            // Selects the entry that matches the shown text. The initial text selects 0; otherwise
            // the part before the fixed suffix is compared with each trimmed entry. For example,
            // "3" plus the suffix matches "   3   " at index 3. Entry 0's text has no suffix, so
            // it splits to itself and matches index 0.
            for (int k = 0; k < friendCounts.size(); k++)
                if (friendTogetherView.getText().toString().trim().equals("\u8BF7\u9009\u62E9"))
                    dialog.setSelectedIndex(0);
                else
                if (friendTogetherView.getText().toString().trim().split("\u4F4D\u597D\u53CB")[0].equals(((String)friendCounts.get(k)).trim()))
                    dialog.setSelectedIndex(k);

            break;
        }

        case R.upload.instruction_lay:
        {
            Intent intent = new Intent(this, EditContextActivity.class);
            intent.putExtra("title", "\u996D\u5C40\u8BF4\u660E");
            String s = instructionView.getText().toString();
            // Only a description that differs from the initial text is passed as "content".
            if (!s.equals("\u8BF7\u586B\u5199"))
                intent.putExtra("content", s);
            startActivityForResult(intent, INSTRUCTION_REQUEST);
            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.upload_2);
        // The map may be null when no earlier values were passed; then only the defaults from the
        // constructor and initViews apply.
        auctionParams = (HashMap)getIntent().getSerializableExtra("auctionValue");
        initViews();
        if (auctionParams != null)
        {
            if (auctionParams.get("occasion") != null)
            {
                // Only the chosen tile gets its colored icon, its own background and a visible
                // underline. Every other tile gets the gray icon and the shared dinner_style_0_bg
                // background.
                occasionIndex = ((Integer)auctionParams.get("occasion")).intValue();
                // Only the chosen style shows its colored icon, its background and a visible
                // underline. The others turn gray, and their underline is INVISIBLE, so it
                // still keeps its space.
                for (int i = 0; i < 4; i++)
                    if (i == occasionIndex)
                    {
                        styleImages[i].setBackgroundResource(styleBackgrounds[i]);
                        styleImages[i].setImageResource(styleIconsSelected[i]);
                        styleLines[i].setVisibility(View.VISIBLE);
                    } else
                    {
                        styleImages[i].setBackgroundResource(R.drawable.dinner_style_0_bg);
                        styleImages[i].setImageResource(styleIconsGray[i]);
                        styleLines[i].setVisibility(View.INVISIBLE);
                    }

            }
            if (auctionParams.get("restaurant") != null)
            {
                restaurant = (Restaurant)auctionParams.get("restaurant");
                addressView.setText(restaurant.getAddress());
                addressView.setTextAppearance(this, R.style.font_h13);
            }
            if (auctionParams.get("duration") != null)
            {
                String s;
                try
                {
                    durationMillis = ((Long)auctionParams.get("duration")).longValue();
                    // Milliseconds become whole minutes. Under an hour, only minutes are shown; a
                    // whole number of hours shows only hours; otherwise hours come first, then the
                    // remaining minutes. For example, 5,400,000 ms is 90 minutes, which shows 1
                    // and 30, each with its suffix.
                    long minutes = durationMillis / 1000L / 60L;
                    if (minutes / 60L == 0L)
                    {
                        s = minutes + "\u5206\u949F";
                    } else
                    if (minutes % 60L == 0L)
                    {
                        s = minutes / 60L + "\u5C0F\u65F6";
                    } else
                    {
                        s = minutes / 60L + "\u5C0F\u65F6" + minutes % 60L + "\u5206\u949F";
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    s = "";
                }
                lastTimeView.setText(s);
                lastTimeView.setTextAppearance(this, R.style.font_h13);
            }
            if (auctionParams.get("description") != null)
            {
                instructionView.setText((String)auctionParams.get("description"));
                instructionView.setTextAppearance(this, R.style.font_h13);
            }
            if (auctionParams.get("isTakephoto") != null)
                takePhotoSwitch.setCheck(((Boolean)auctionParams.get("isTakephoto")).booleanValue());
            if (auctionParams.get("personcount") != null)
            {
                // A count of 0 shows the same text as the picker's entry 0. Any other count shows
                // the number followed by the fixed suffix, which the picker splits off later to
                // find its entry.
                personCount = (Integer) auctionParams.get("personcount");
                if (((Integer)auctionParams.get("personcount")).intValue() == 0)
                {
                    friendTogetherView.setText("\u4EC5\u9650\u672C\u4EBA");
                } else
                {
                    friendTogetherView.setText(auctionParams.get("personcount") + "\u4F4D\u597D\u53CB");
                }
                friendTogetherView.setTextAppearance(this, R.style.font_h13);
            }
        }
    }
}
