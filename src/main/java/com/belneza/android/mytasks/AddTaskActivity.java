/*
 * Lets the user compose a new task (description, priority flag, due date and time, an optional
 * reminder offset and an optional photo) and inserts it through InsertTaskAsyncTask, then
 * schedules an alarm through AlarmScheduler once the insert returns a row Uri. The due date is
 * built in two steps: onDateSet stores year, month and day in fields and opens the time picker,
 * and onTimeSet combines them into mDueDate. Reminder spinner entries are offsets back from
 * mDueDate, so every new due date resets the spinner to its first entry. Dialog fragments raised
 * by permission results are deferred through isTransactionSafe and isTransactionPending until
 * onPostResume, and ALERT_DIALOG_IDENTIFIER tells the shared onPositive and onNegative callbacks
 * which dialog is up. Dates, image paths and the dialog id are carried across recreation in the
 * saved-state Bundle.
 */
package com.belneza.android.mytasks;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belneza.android.mytasks.asynctasks.BitmapCompressAsyncTask;
import com.belneza.android.mytasks.asynctasks.InsertTaskAsyncTask;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.views.DatePickerFragment;
import com.belneza.android.mytasks.views.ImagePickerOptionsFragment;
import com.belneza.android.mytasks.views.TimePickerFragment;
import com.belneza.android.mytasks.views.TwoBtnAlertDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements the callback interfaces of the four dialog fragment types it shows; onPositive and
 * onNegative, onDateSet and onTimeSet, and onCameraPick and onGalleryPick are those callbacks.
 */
public class AddTaskActivity extends AppCompatActivity implements TwoBtnAlertDialogFragment.TwoBtnAlertDialogListener,
        DatePickerFragment.DatePickerListener, TimePickerFragment.TimePickerListener, ImagePickerOptionsFragment.ImagePickerOptionsListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored there.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult; a capture result
     * that is not RESULT_OK also restores the previous image path.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 20;
    private static final int REQUEST_IMAGE_GALLERY = 21;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must be the
     * same in both places or the value comes back as the default.
     */
    private static final String DUE_DATE_SAVED_STATE = "due_date_saved_state";
    private static final String IMAGE_PATH_SAVED_STATE = "image_path_state";
    private static final String PREVIOUS_IMAGE_PATH_SAVED_STATE = "previous_image_path_state";
    private static final String REMIND_DATE_SAVED_STATE = "remind_date_saved_state";
    private static final String REMIND_STATE_SAVED_STATE = "remind_state_saved_state";
    private static final String YEAR_SAVED_STATE = "year_state";
    private static final String MONTH_SAVED_STATE = "month_state";
    private static final String DAY_SAVED_STATE = "day_state";
    private static final String ALERT_DIALOG_ID_STATE = "alert_dialog_state";
    /**
     * The date/time value
     */
    private long mDueDate = Long.MAX_VALUE;
    /**
     * Absolute time in milliseconds at which the reminder alarm should fire, computed as mDueDate
     * minus the chosen span; Long.MAX_VALUE means no reminder.
     */
    private long mReminderDate;
    /**
     * True only between onPostResume and onPause, the window in which showing a dialog fragment
     * will not hit the FragmentManager's state-loss check.
     */
    private boolean isTransactionSafe;
    /**
     * Set when a fragment was requested while transactions were unsafe, so that onPostResume
     * replays the request held in FRAGMENT_TRANSACTION_IDENTIFIER.
     */
    private boolean isTransactionPending;
    /**
     * Views are assigned by ButterKnife.bind in onCreate and are null before that call;
     * ButterKnife needs these fields to be non-private.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.text_input_task_description)
    TextInputEditText mDescriptionEditText;
    @BindView(R.id.priority_switch)
    SwitchCompat mPrioritySwitch;
    @BindView(R.id.date_value_tv)
    TextView mDueDateTextView;
    @BindView(R.id.reminder_value_tv)
    TextView mReminderDateTextView;
    @BindView(R.id.reminder_value_spinner)
    Spinner mReminderSelectorSpinner;
    @BindView(R.id.date_picker_layout)
    View mDateSelector;
    @BindView(R.id.image_picker_layout)
    View mImagePicker;
    @BindView(R.id.task_image_view)
    ImageView mThumbnail;
    /**
     * The date selector date member variables
     */
    private int mDueYear;
    /**
     * Month is zero-based, as read from Calendar.MONTH in showDateDialog and written back with
     * Calendar.MONTH in onTimeSet.
     */
    private int mDueMonth;
    private int mDueDay;
    /**
     * Reminder state stored with the task
     */
    private int mReminderState;
    /**
     * Identifies which alert dialog is being shown
     */
    private int ALERT_DIALOG_IDENTIFIER = 0;
    /**
     * Identifies which fragment to show once transactions are safe
     */
    private int FRAGMENT_TRANSACTION_IDENTIFIER = 0;

    /**
     * Starts as a single space, which displayImage treats as "no image". createImageFile
     * overwrites it with the new file's absolute path, and saveTask stores whatever it holds in
     * the image column.
     */
    private String mImageFilePath = " ";

    /**
     * The image path from before the camera started, given back when the capture is cancelled.
     */
    private String mPreviousImageFilePath = " ";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Views must be bound before the saved state is applied, because the restore block and the
        // display updates below touch mThumbnail and the spinner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity restores dates, reminder choice, date parts, image paths and the
        // dialog id, and then reloads the thumbnail from the restored path.
        if (savedInstanceState != null) {
            mDueDate = savedInstanceState.getLong(DUE_DATE_SAVED_STATE);
            mReminderDate = savedInstanceState.getLong(REMIND_DATE_SAVED_STATE);
            mReminderState = savedInstanceState.getInt(REMIND_STATE_SAVED_STATE);
            mDueYear = savedInstanceState.getInt(YEAR_SAVED_STATE);
            mDueMonth = savedInstanceState.getInt(MONTH_SAVED_STATE);
            mDueDay = savedInstanceState.getInt(DAY_SAVED_STATE);
            mImageFilePath = savedInstanceState.getString(IMAGE_PATH_SAVED_STATE);
            mPreviousImageFilePath = savedInstanceState.getString(PREVIOUS_IMAGE_PATH_SAVED_STATE);
            ALERT_DIALOG_IDENTIFIER = savedInstanceState.getInt(ALERT_DIALOG_ID_STATE);
            Glide.with(this)
                    .load(mImageFilePath)
                    .into(mThumbnail);

        }

        // Keeps the soft keyboard hidden when the screen opens, even though the description field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The adapter must be attached before updateDueDateDisplay, whose setSelection(0) refers
        // to the adapter's first entry.
        setUpReminderSpinner();

        updateDueDateDisplay();
        updateReminderDateDisplay();

        // Tapping the date row starts the date-then-time chain that ends in onTimeSet.
        mDateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDateDialog();
            }
        });

        mImagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When a permission is missing, checkAndRequestPermissions fires the system
                // request and returns false; the picker is then shown from
                // onRequestPermissionsResult if both are granted.
                if (checkAndRequestPermissions()) {
                    showImagePickerFragment();
                }
            }
        });
    }

    /**
     * This method checks if there are permissions granted and requests those denied
     *
     * @return true if all are already granted, false if some had to be requested.
     */
    private boolean checkAndRequestPermissions() {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            int writeExternalPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only the missing permissions are requested. For example, with camera granted and
            // storage denied, the request array holds just WRITE_EXTERNAL_STORAGE.
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Call back from ActivityCompat.requestPermissions(....) method
     *
     * @param requestCode  RequestCode
     * @param permissions  Permissions
     * @param grantResults Granted results permissions
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Results arrive before onPostResume, so every branch goes through checkAndShowFragment
        // rather than showing a dialog directly.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Both entries default to granted, so a permission left out of the request because it
            // was already granted still passes the check. For example, a request for storage alone
            // that is granted yields camera=granted and storage=granted, so the result is case 1.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with both permissions
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for both permissions
                if (perms.get(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Identifier 1 shows the camera/gallery picker.
                    FRAGMENT_TRANSACTION_IDENTIFIER = 1;
                    checkAndShowFragment();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.CAMERA)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)) {
                    // A denied permission with no rationale to show, which follows a "don't ask
                    // again" choice, routes to identifier 3, the dialog that offers the app
                    // settings screen.
                    FRAGMENT_TRANSACTION_IDENTIFIER = 3;
                    checkAndShowFragment();
                } else {
                    // Otherwise at least one denial can still be asked again, so identifier 2
                    // explains why the permissions are needed.
                    FRAGMENT_TRANSACTION_IDENTIFIER = 2;
                    checkAndShowFragment();
                }
            }
        }
    }

    /**
     * This method is to safely check for transactions and show dialog fragments.
     */
    private void checkAndShowFragment() {
        // When unsafe, nothing is shown yet; the identifier stays set and onPostResume calls back
        // here.
        if (isTransactionSafe) {
            switch (FRAGMENT_TRANSACTION_IDENTIFIER) {
                case 1:
                    showImagePickerFragment();
                    break;
                case 2:
                    showPermissionsReqDialog();
                    break;
                case 3:
                    showAppSettings();
                    break;
                default:
                    break;
            }
            // Cleared after acting, so a later onPostResume does not show the same dialog again.
            isTransactionPending = false;
        } else {
            isTransactionPending = true;
        }
    }

    /**
     * Show app settings alert dialog
     */
    private void showAppSettings() {
        // Sets identifier 3 so that the positive button opens the system app-details screen.
        TwoBtnAlertDialogFragment.newInstance(
                getString(R.string.prompt_app_settings),
                getString(R.string.ok_text),
                getString(R.string.cancel_alert_button))
                .show(getSupportFragmentManager(), "app_setting_prompt_fragment");
        ALERT_DIALOG_IDENTIFIER = 3;
    }

    /**
     * Show permission required alert dialog
     */
    private void showPermissionsReqDialog() {
        // Sets identifier 2 so that the positive button asks for the permissions again.
        TwoBtnAlertDialogFragment.newInstance(
                getString(R.string.permisssions_req),
                getString(R.string.ok_text),
                getString(R.string.cancel_alert_button))
                .show(getSupportFragmentManager(), "permission_req_fragment");
        ALERT_DIALOG_IDENTIFIER = 2;
    }

    /**
     * This calls the image picker dialog fragment to choose between camera and gallery
     */
    private void showImagePickerFragment() {
        // Passes whether the device reports a camera feature to the options fragment.
        ImagePickerOptionsFragment.newInstance(checkCameraHardware(this))
                .show(getSupportFragmentManager(), "image_picker_fragment");
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Sets the flag before replaying, because checkAndShowFragment only acts while it is true.
        isTransactionSafe = true;
        if (isTransactionPending) {
            checkAndShowFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onPostResume, requested fragments are queued instead of shown.
        isTransactionSafe = false;
    }

    private void setUpReminderSpinner() {
        //Set string array of spinner elements to display choices for reminder state
        String[] arrayReminderSelector = getResources().getStringArray(R.array.array_reminder_options);
        // Positions must line up with the resource array: 0 none, 1 ten minutes, 2 one hour, 3 one
        // day. isEnabled rejects an offset that would place the reminder at or before now. For
        // example, if mDueDate minus REMIND_ONE_HOUR_SPAN is not after the current time, position
        // 2 cannot be picked.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item_spinner, arrayReminderSelector) {
            @Override
            public boolean isEnabled(final int position) {
                switch (position) {
                    case 1:
                        return mDueDate - TaskUtils.REMIND_TEN_MINUTES_SPAN > System.currentTimeMillis();
                    case 2:
                        return mDueDate - TaskUtils.REMIND_ONE_HOUR_SPAN > System.currentTimeMillis();
                    case 3:
                        return mDueDate - TaskUtils.REMIND_ONE_DAY_SPAN > System.currentTimeMillis();
                    default:
                        return true;
                }
            }

            @Override
            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Greys out the same offsets that isEnabled rejects so that the user sees why they
                // cannot be picked; every other entry is painted black, since recycled views may
                // carry the grey colour.
                View mView = super.getDropDownView(position, convertView, parent);
                // The cast relies on list_item_spinner having a TextView as its root, which is
                // also what ArrayAdapter needs when given no text field id.
                TextView mTextView = (TextView) mView;
                switch (position) {
                    case 1:
                        if (mDueDate - TaskUtils.REMIND_TEN_MINUTES_SPAN < System.currentTimeMillis()) {
                            mTextView.setTextColor(getResources().getColor(R.color.grey));
                        } else {
                            mTextView.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case 2:
                        if (mDueDate - TaskUtils.REMIND_ONE_HOUR_SPAN < System.currentTimeMillis()) {
                            mTextView.setTextColor(getResources().getColor(R.color.grey));
                        } else {
                            mTextView.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case 3:
                        if (mDueDate - TaskUtils.REMIND_ONE_DAY_SPAN < System.currentTimeMillis()) {
                            mTextView.setTextColor(getResources().getColor(R.color.grey));
                        } else {
                            mTextView.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    default:
                        mTextView.setTextColor(getResources().getColor(R.color.black));
                        break;
                }
                return mView;
            }
        };

        //Then set array adapter layout option and set adapter to spinner
        arrayAdapter.setDropDownViewResource(R.layout.list_item_spinner);
        mReminderSelectorSpinner.setAdapter(arrayAdapter);

        mReminderSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Turns the chosen position into an absolute reminder time. For example, with
                // mDueDate = T, position 2 gives T minus REMIND_ONE_HOUR_SPAN with state
                // REMINDER_STATE_ONE_HOUR, while position 0 gives the Long.MAX_VALUE "none" value.
                switch (position) {
                    case 0:
                        mReminderDate = Long.MAX_VALUE;
                        mReminderState = TaskUtils.REMINDER_STATE_NOT_SET;
                        break;
                    case 1:
                        mReminderDate = mDueDate - TaskUtils.REMIND_TEN_MINUTES_SPAN;
                        mReminderState = TaskUtils.REMINDER_STATE_TEN_MIN;
                        break;
                    case 2:
                        mReminderDate = mDueDate - TaskUtils.REMIND_ONE_HOUR_SPAN;
                        mReminderState = TaskUtils.REMINDER_STATE_ONE_HOUR;
                        break;
                    case 3:
                        mReminderDate = mDueDate - TaskUtils.REMIND_ONE_DAY_SPAN;
                        mReminderState = TaskUtils.REMINDER_STATE_ONE_DAY;
                        break;
                    default:
                        break;
                }
                // Refreshes the reminder text for every selection, including the reset to 0 that
                // updateDueDateDisplay and onResume trigger.
                updateReminderDateDisplay();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                mReminderDate = Long.MAX_VALUE;
                mReminderState = TaskUtils.REMINDER_STATE_NOT_SET;
            }
        });

    }

    /**
     * The picker is seeded with today's date, not with a due date already chosen.
     */
    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();

        DatePickerFragment.newInstance(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens with the current hour and minute; onTimeSet later rejects a result that is not in the
     * future.
     */
    private void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();

        TimePickerFragment.newInstance(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)).show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_task, menu);
        return true;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up navigation follows the same rule as back: leave at once when the description is
        // blank, otherwise ask before discarding.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!TaskEditorHasChanged()) {
                    finishAfterTransition();
                } else {
                    showUnsavedChangesDialog();
                }
                return true;
            case R.id.action_save:
                saveTask();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Writes every field that onCreate restores; the description text, priority switch and
        // spinner state are not stored here.
        outState.putLong(DUE_DATE_SAVED_STATE, mDueDate);
        outState.putLong(REMIND_DATE_SAVED_STATE, mReminderDate);
        outState.putInt(REMIND_STATE_SAVED_STATE, mReminderState);
        outState.putInt(YEAR_SAVED_STATE, mDueYear);
        outState.putInt(MONTH_SAVED_STATE, mDueMonth);
        outState.putInt(DAY_SAVED_STATE, mDueDay);
        outState.putInt(ALERT_DIALOG_ID_STATE, ALERT_DIALOG_IDENTIFIER);
        outState.putString(IMAGE_PATH_SAVED_STATE, mImageFilePath);
        outState.putString(PREVIOUS_IMAGE_PATH_SAVED_STATE, mPreviousImageFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A blank description counts as no changes, so the activity closes without a prompt.
        if (!TaskEditorHasChanged()) {
            super.onBackPressed();
            return;
        }
        showUnsavedChangesDialog();
    }

    /**
     * The activity resumes, update and reminder views with the values set earlier
     * (in case the user can back to this activity from the date picker fragments)
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The relative text is rebuilt on each resume because it drifts as time passes. Times
        // within two days read relatively with the clock time shown.
        if (mDueDate == Long.MAX_VALUE) {
            mDueDateTextView.setText(R.string.no_date_set);
        } else {
            CharSequence relativeDate = DateUtils.getRelativeDateTimeString(this, mDueDate, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME);
            mDueDateTextView.setText(relativeDate);
        }

        if (mReminderDate == Long.MAX_VALUE) {
            mReminderDateTextView.setText(R.string.no_date_set);
        } else {
            // A reminder whose time has already passed is reset to position 0, and the selection
            // listener then clears mReminderDate and mReminderState.
            if (mReminderDate < System.currentTimeMillis()) {
                mReminderSelectorSpinner.setSelection(0);
            } else {
                CharSequence relativeAlertDate = DateUtils.getRelativeDateTimeString(this, mReminderDate, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME);
                mReminderDateTextView.setText(relativeAlertDate);
            }
        }

    }

    /**
     * To save the task from edit text views.
     */
    private void saveTask() {
        // A task needs a non-blank description and a due date after now. An unset due date is
        // Long.MAX_VALUE, which passes the check and is stored as is.
        if (TaskEditorHasChanged()) {
            if (mDueDate > System.currentTimeMillis()) {
                ContentValues values = new ContentValues();
                values.put(TaskEntry.COLUMN_TASK_DESCRIPTION, mDescriptionEditText.getText().toString());
                values.put(TaskEntry.COLUMN_IS_PRIORITY, mPrioritySwitch.isChecked() ? 1 : 0);
                // New tasks are always stored as not complete, and the creation time is taken at
                // save time.
                values.put(TaskEntry.COLUMN_IS_COMPLETE, 0);
                values.put(TaskEntry.COLUMN_DUE_DATE, mDueDate);
                values.put(TaskEntry.COLUMN_REMINDER_STATE, mReminderState);
                // Stores the single-space value when no image was chosen.
                values.put(TaskEntry.COLUMN_IMAGE_PATH, mImageFilePath);
                values.put(TaskEntry.COLUMN_CREATION_TIME, System.currentTimeMillis());
                //insert task into database using content provider
                new InsertTaskAsyncTask(this, new InsertTaskAsyncTask.InsertTaskListener() {
                    @Override
                    public void onTaskPostExecute(final Uri uri) {
                        if (uri != null && !uri.toString().isEmpty()) {
                            setReminder(uri);
                            TaskUtils.updateTasksWidget(AddTaskActivity.this); //Update widget
                            Timber.d("Insertion successful");
                        } else {
                            Timber.d("Insertion error");
                        }
                    }
                }).execute(values);
                // Finishes right after starting the insert without waiting for it; the listener
                // still runs later with this activity as its context.
                finishAfterTransition();
            } else {
                Toast.makeText(this, R.string.invalid_time, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.description_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To set a new reminder for the task
     */
    private void setReminder(final Uri uri) {
        // An alarm is set only when an offset was chosen and a concrete time exists, so position 0
        // never schedules anything.
        if (mReminderState != TaskUtils.REMINDER_STATE_NOT_SET && mReminderDate != Long.MAX_VALUE) {
            AlarmScheduler.setAlarm(this, mReminderDate, uri);
        }
    }

    /**
     * To update the due date text view in the layout
     */
    private void updateDueDateDisplay() {
        // With no due date the spinner is disabled, because every offset needs a base time.
        if (mDueDate == Long.MAX_VALUE) {
            mDueDateTextView.setText(R.string.no_date_set);
            mReminderSelectorSpinner.setEnabled(false);
        } else {
            CharSequence relativeDate = DateUtils.getRelativeDateTimeString(this, mDueDate, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME);
            mDueDateTextView.setText(relativeDate);
            // The selection always returns to 0, so an offset picked for an earlier due date is
            // never kept against the new one.
            mReminderSelectorSpinner.setEnabled(true);
        }
        //set the spinner to none reminder state by default
        mReminderSelectorSpinner.setSelection(0);
    }

    /**
     * To update the reminder date text view in the layout
     */
    private void updateReminderDateDisplay() {
        if (mReminderDate == Long.MAX_VALUE) {
            mReminderDateTextView.setText(R.string.no_date_set);
        } else {
            CharSequence relativeAlertDate = DateUtils.getRelativeDateTimeString(this, mReminderDate, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME);
            mReminderDateTextView.setText(relativeAlertDate);
        }
    }

    /**
     * Only the description counts as a change, judged after trimming whitespace; choosing only a
     * photo or a date still reads as unchanged.
     */
    private boolean TaskEditorHasChanged() {
        //noinspection RedundantIfStatement
        if (!TextUtils.isEmpty(mDescriptionEditText.getText().toString().trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method shows an alert dialog for unsaved changes
     */
    private void showUnsavedChangesDialog() {
        TwoBtnAlertDialogFragment.newInstance(
                getString(R.string.unsaved_changes_dialog_msg),
                getString(R.string.discard_alert_button),
                getString(R.string.keep_editing_alert_button))
                .show(getSupportFragmentManager(), "keep_editing_alert");
        // Sets identifier 1 so that the positive button, labelled discard, closes the activity
        // without saving.
        ALERT_DIALOG_IDENTIFIER = 1;
    }

    /**
     * Handles which dialog is showing the alert and handles the input
     * @param dialog The calling AlertDialog instance
     * @param which  The positive button which is clicked
     */
    @Override
    public void onPositive(final DialogInterface dialog, final int which) {
        // Acts on whichever dialog last set ALERT_DIALOG_IDENTIFIER: 1 discards and closes, 2
        // requests the permissions again, 3 opens this package's settings page.
        switch (ALERT_DIALOG_IDENTIFIER) {
            case 1:
                finishAfterTransition();
                break;
            case 2:
                //Request permission once
                checkAndRequestPermissions();
                break;
            case 3:
                //Open app settings
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.belneza.android.mytasks")));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegative(final DialogInterface dialog, final int which) {
        // Each of the three dialogs only closes on its negative button, keeping the user on the
        // form; the null check guards a missing dialog reference.
        switch (ALERT_DIALOG_IDENTIFIER) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(final int year, final int month, final int day) {
        // Holds the date until onTimeSet, since a due date needs both parts.
        mDueYear = year;
        mDueMonth = month;
        mDueDay = day;
        showTimeDialog();
    }

    @Override
    public void onTimeSet(final int hours, final int minutes) {
        // Starts from now, so the seconds and milliseconds keep their current values and only the
        // year, month, day, hour and minute are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mDueYear);
        calendar.set(Calendar.MONTH, mDueMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mDueDay);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        // A time not in the future leaves the previous mDueDate in place and shows a toast;
        // updateDueDateDisplay still runs, so the reminder spinner resets either way.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            mDueDate = calendar.getTimeInMillis();
        } else {
            Toast.makeText(this, R.string.invalid_time, Toast.LENGTH_SHORT).show();
        }

        updateDueDateDisplay();
    }

    @Override
    public void onCameraPick() {
        // Only goes ahead when an app can handle image capture; otherwise nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // Saved before createImageFile overwrites mImageFilePath, so that a cancelled capture
            // can put the old path back in onActivityResult.
            mPreviousImageFilePath = mImageFilePath;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.belneza.android.mytasks.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera app writes the full-size photo into the file behind photoURI, which
                // is also the path now held in mImageFilePath.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onGalleryPick() {
        // Restricts the pick to images; results return under REQUEST_IMAGE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a gallery pick, the chosen image is decoded into memory, copied into a new local
        // file and compressed there, and the thumbnail is shown once that is done.
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contentUri = data.getData();
                Bitmap bitmap = null;
                File photoFile = null;
                try {
                    //noinspection deprecation
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the picked image cannot be decoded, the method stops before any local
                    // file is created, so mImageFilePath stays as it was.
                    return;
                }

                try {
                    // createImageFile also points mImageFilePath at the new file, which is why
                    // displayImage after compression loads the copy.
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null && bitmap != null) {
                    new BitmapCompressAsyncTask(this, photoFile.getAbsolutePath(), new BitmapCompressAsyncTask.BitCompressTaskListener() {
                        @Override
                        public void onPostExecute() {
                            displayImage();
                        }
                    }).execute(bitmap);
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            // The camera has already written to mImageFilePath; the photo is decoded from there
            // and compressed back into the same path before display.
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeFile(mImageFilePath, options);

            if (bitmap != null) {
                new BitmapCompressAsyncTask(this, mImageFilePath, new BitmapCompressAsyncTask.BitCompressTaskListener() {
                    @Override
                    public void onPostExecute() {
                        displayImage();
                    }
                }).execute(bitmap);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // For a cancelled or failed capture, the path returns to what it held before
            // onCameraPick, dropping the unused temp file's path.
            mImageFilePath = mPreviousImageFilePath;
        }
    }

    public void displayImage() {
        // Skips loading while the path still holds the initial single-space value.
        if (!mImageFilePath.equals(" ")) {
            Glide.with(this)
                    .load(mImageFilePath)
                    .into(mThumbnail);
        }
    }

    public boolean checkCameraHardware(final Context context) {
        // Reports whether the device has a camera feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory; if it is null, createTempFile falls back to
        // the default temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the path for loading and compressing the image
        mImageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Submit Tracker screen on start activity.
     */
    @Override
    protected void onStart() {
        // Sends an analytics screen view each time the activity starts, skipped when the
        // application provides no Tracker.
        super.onStart();

        // Obtain the shared Tracker instance.
        @SuppressWarnings("ConstantConditions") MyTasksApplication application = (MyTasksApplication) getApplication();
        Tracker mTracker = application.getTracker();
        if (mTracker != null) {
            mTracker.setScreenName("Add Task Activity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
