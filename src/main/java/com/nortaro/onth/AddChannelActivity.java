/*
 * Manages a user-built list of private video channels: single entry or edit through a form, bulk
 * import from a downloaded M3U-style playlist, and persistence of the whole list. The list lives
 * in one ArrayList that the activity and its ChannelsListAdapter share after onResume, so every
 * add, edit, delete or import changes what onPause later serializes to files/data/data.bin. A
 * playlist import runs in a fixed order: the click handler deletes the old download,
 * DownloadPlaylistAsyncAndStartParse fetches the URL into files/downloads/playlist.bin, and on
 * success ParsePlaylistAsync reads that file and appends channels on the UI thread. The two
 * playlist buttons stay disabled for the whole download-and-parse chain.
 */
package com.nortaro.onth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Activity holding the channel editor, the playlist import panel and the channel list. onCreate
 * wires views and listeners, and onResume loads the saved list before the user sees it.
 */
public class AddChannelActivity extends AppCompatActivity {
    /**
     * Default shared preferences; onCreate reads the background flags and both saved playlist URLs
     * from them, and the parse handlers write the URLs back.
     */
    SharedPreferences preferences;
    LinearLayout singlepanel; LinearLayout multiplepanel;TextView richTextView;
    private static final int GET_PICTURE_REQUEST_CODE = 0;
    /**
     * The two flags come from preferences in onCreate and only decide which background UpdateUI
     * shows.
     */
    View.OnClickListener radioListener; boolean useDefaultBackground = true; boolean disableGraphics = false;
    private ListView mChannelsList;
    private ChannelsListAdapter mAdapter;
    /**
     * Replaced on each onResume; updateData then hands the same object to the adapter, so both
     * refer to one list until the next reload.
     */
    private ArrayList<Channel> mChannels;
    private EditText editName;
    private EditText editUrl; private EditText playlistUrl1; private EditText playlistUrl2;
    private Button mAddButton;
    private Button mSaveChangesButton; private Button addChannelFromPlaylist1; private Button addChannelFromPlaylist2;
    private Button mImage;
    private String mImageFilename;
    /**
     * Channel being edited; set by a list item click, cleared by resetSelectedChannel, and
     * re-pointed by restoreSelectedChannel after the list is reloaded.
     */
    private Channel selectedChannelToChange; ProgressBar spinner;
    private ImageView imageView;
    String playlist1 = ""; String playlist2 = "";
    /**
     * Shared between the parse task, which resets and increments it on a background thread, and
     * its onPostExecute, which reports it in a toast.
     */
    private String LOG_TAG = "myLog"; int count = 0;

    /**
     * Sets the background image, checking the cases in priority order: graphics disabled gives a
     * transparent image; otherwise a custom files/images/background.jpg is used only when
     * useDefaultBackground is false; else the bundled asset is used.
     */
    private void UpdateUI() {

        File imagesDir = new File(this.getFilesDir(), "images");
        File backImage = new File(imagesDir, "background.jpg");

        if (disableGraphics) imageView.setImageResource(android.R.color.transparent);
        else
        if (useDefaultBackground == false) {
            // With a custom background chosen but no file present, the image view is left
            // unchanged.
            if (backImage.exists()) {
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(backImage.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                // The stream is closed right after decoding because the Drawable is fully built by
                // then; an exception here is only printed and the image is left as it was.
                InputStream is = getAssets().open("background.jpg");
                Drawable d = Drawable.createFromStream(is, null);
                is.close();
                imageView.setImageDrawable(d);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Null streams are ignored and an IOException from close is printed, so callers can pass
     * streams that were never opened or were already closed in a finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try { c.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Each object on the chain is checked for null first, so it is a no-op when the activity has
     * no window or decor view yet.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Returns the form to "new channel" mode. A null tag on the logo button means no logo, and the
     * add handler passes that null straight into the new Channel's image.
     */
    private void resetSelectedChannel() {
        editName.setText("");
        editUrl.setText("");
        selectedChannelToChange = null;
        mSaveChangesButton.setEnabled(false);
        mImage.setText("Добавить лого");
        mImage.setTag(null);
    }

    /**
     * Because onResume deserializes fresh Channel objects, the old reference would no longer be in
     * the list. Matching is by link, and if several channels share a link the last one wins; with
     * no match the old object stays selected.
     */
    private void restoreSelectedChannel() {
        // Re-point the selection at the reloaded channel with the same link
        if (selectedChannelToChange != null)
            for (Channel item : mChannels)
                if (item.getLink().equals(selectedChannelToChange.getLink())) selectedChannelToChange = item;
    }

    /**
     * true shows the single-channel form and hides the playlist panel, false does the reverse;
     * exactly one panel is visible after each call.
     */
    private void showSinglePanel(boolean panel) {
        if (panel) { singlepanel.setVisibility(View.VISIBLE); multiplepanel.setVisibility(View.GONE);
        } else {singlepanel.setVisibility(View.GONE); multiplepanel.setVisibility(View.VISIBLE); }
    }

    /**
     * The selection is restored after the adapter is updated, so it always searches the list that
     * was just loaded.
     */
    private void updateData() {
        mAdapter.setChannels(mChannels);
        mAdapter.notifyDataSetChanged();
        restoreSelectedChannel();
    }

    /**
     * Starts the playlist import for the first URL field; spinner and button state are undone by
     * the download or parse tasks when they finish or fail.
     */
    public void ParsePL1_Click (View v) {
        spinner.setVisibility(View.VISIBLE);
        enableButtons(false);
        // The old playlist.bin is deleted before downloading. This way a later parse never
        // re-reads the previous playlist.
        removePLFile();
        String url = playlistUrl1.getText().toString();
        // The download runs off the UI thread; when it succeeds its onPostExecute starts the parse
        // of the same file name in the same folder.
        new DownloadPlaylistAsyncAndStartParse(this, "playlist.bin", "downloads").execute(url);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("playlist1", url);
        // The URL is saved even before the download succeeds, so onCreate shows it in the field
        // next time.
        ed.apply();

    }

    /**
     * Same chain as ParsePL1_Click, but for the second URL field and the "playlist2" preference
     * key; both imports share playlist.bin, which is why removePLFile runs first here too.
     */
    public void ParsePL2_Click (View v) {
        spinner.setVisibility(View.VISIBLE);
        enableButtons(false);
        removePLFile();
        String url = playlistUrl2.getText().toString();
        new DownloadPlaylistAsyncAndStartParse(this, "playlist.bin", "downloads").execute(url);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("playlist2", url);
        ed.apply();

            }
    /**
     * Asks for confirmation before emptying the list; only the OK button acts, and Cancel, back or
     * a tap outside leave the list untouched.
     */
    public void RemoveAll_Click (View v) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("!");  // заголовок
        ad.setMessage("Данное действие удалит все объекты из списка"); // сообщение
        ad.setPositiveButton("OK'", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // ДА
                mChannels.clear();
                // Only the in-memory list is cleared; the saved file changes when onPause next
                // writes it.
                mAdapter.setChannels(mChannels);
                mAdapter.notifyDataSetChanged();
            }
        });
        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // НЕТ
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // ОТМЕНА
            }
        });
        ad.show();
    }

    // Hide the keyboard when the touch lands outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only for move and up events on a focused EditText, and touches are always
        // passed on to super so the views still receive them.
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the screen touch point into the view's parent coordinates so it can be
            // compared with getLeft and getRight. Example: view on screen at x 100 with left 20,
            // touch at raw x 90 gives 90 + 20 - 100 = 10, which is below 20, so the touch is
            // outside and the keyboard hides.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(AddChannelActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the two playlist-import buttons are toggled; the single-channel buttons are not
     * affected.
     */
    void enableButtons(boolean enabled)
    {
        addChannelFromPlaylist1.setEnabled(enabled);
        addChannelFromPlaylist2.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the picked image into files/icons under a new name and stores that name in the
        // logo button's tag, where the add and save handlers read it.
        if (requestCode == GET_PICTURE_REQUEST_CODE)
        {
            File iconsDir = new File(getFilesDir(), "icons");
            if (!iconsDir.exists())
            {
                iconsDir.mkdirs();
            }

            // The name is the md5 of the current time in milliseconds plus ".png", so each pick
            // makes a separate file and old icons are kept.
            String filename = String.format("%s.png", Utils.md5(Long.toString(new Date().getTime())));
            File newIconsFile = new File(iconsDir, filename);
            // A cancelled pick returns no data, which leads to the dialog below. resultCode is
            // not consulted.
            if (data != null && data.getData() != null)
            {

                Uri selectedFile = data.getData();
                File imageFile = new File(selectedFile.getPath());
                long size = imageFile != null ? imageFile.length() : 0;

                byte[] b = new byte[1024];
                InputStream is = null;
                OutputStream os = null;

                try
                {
                    is = getContentResolver().openInputStream(selectedFile);
                    os = new FileOutputStream(newIconsFile);

                    int bytesRead = 0;

                    // Copies in 1024-byte chunks until read returns zero or less; each chunk is
                    // sliced to the bytes actually read so a short last read writes no stale
                    // bytes.
                    while ((bytesRead = is.read(b)) > 0)
                    {
                        // Math.max keeps the slice length at zero or more, since copyOfRange
                        // rejects a negative range.
                        os.write(Arrays.copyOfRange(b, 0, Math.max(0, bytesRead)));
                    }
                    is.close();
                    os.close();

                    // Reached only when the whole copy succeeds; on any exception the button's
                    // text and tag keep their previous values.
                    mImage.setText("Лого добавлен");
                    mImage.setTag(filename);
                }
                catch (Exception e)
                {

                }
                finally
                {
                    closeQuietly(is);
                    closeQuietly(os);
                }
            }

            else {
                // Shown when the picker returned no Intent or no Uri.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle( ":-(" )
                        .setMessage( "Не удалось выбрать картинку" )
                        .setCancelable( false )
                        .setNegativeButton( "ОК",
                                new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialog, int id ) {
                                        dialog.cancel();
                                    }
                                } );
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);
        // Preferences are read before any view is set up because the playlist fields and UpdateUI
        // use them.
        preferences = PreferenceManager.getDefaultSharedPreferences( this );

        useDefaultBackground = preferences.getBoolean("useDefaultBackground", true);
        disableGraphics = preferences.getBoolean("disableGraphics", false);
        playlist1 = preferences.getString("playlist1", "");
        playlist2 = preferences.getString("playlist2", "");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.background);

        singlepanel = (LinearLayout) findViewById(R.id.singlePanel);
        multiplepanel = (LinearLayout) findViewById(R.id.multiplePanel);

        mImage = (Button) findViewById(R.id.image);
        editName = (EditText) findViewById(R.id.description);
        editUrl = (EditText) findViewById(R.id.editUrl);
        playlistUrl1 = (EditText) findViewById(R.id.playlistUrl1);
        // Restores the URL saved by the parse click handlers, or an empty field on first run.
        playlistUrl1.setText(playlist1);
        playlistUrl2 = (EditText) findViewById(R.id.playlistUrl2);
        playlistUrl2.setText(playlist2);
        mAddButton = (Button) findViewById(R.id.add);
        addChannelFromPlaylist1 = (Button) findViewById(R.id.addChannelFromPlaylist1);
        addChannelFromPlaylist2 = (Button) findViewById(R.id.addChannelFromPlaylist2);
        mSaveChangesButton= (Button) findViewById(R.id.change);
        richTextView = (TextView) findViewById(R.id.rich_text);
        mChannelsList = (ListView) findViewById(R.id.elements);
        spinner=(ProgressBar)findViewById(R.id.progressBar);

        // The adapter starts with its own empty list; onResume later swaps in the loaded channels.
        mAdapter = new ChannelsListAdapter(this);

        mChannelsList.setAdapter(mAdapter);

        // добавляем обработчик нажатия
        mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // получаем выбранный пункт
                Log.d(LOG_TAG, "itemClick: position = " + position + ", id = "
                        + id);
                Log.d(LOG_TAG, "itemClick: " + mChannels.get(position).getName());
                Log.d(LOG_TAG, "itemClick: " + mChannels.get(position).getFirstUrl());
                Log.d(LOG_TAG, "itemClick: " + mChannels.get(position).getImage());


                // Fills the form from the clicked channel; the logo tag becomes "" when the
                // channel has no image, and the stored filename or resource otherwise.
                selectedChannelToChange = mChannels.get(position);
                editName.setText(selectedChannelToChange.getName());
                editUrl.setText(selectedChannelToChange.getFirstUrl());
                if (selectedChannelToChange.getImage() == null) { mImage.setText("Добавить лого"); mImage.setTag(""); }
                else
                if (selectedChannelToChange.getImage().equals("")) { mImage.setText("Добавить лого"); mImage.setTag(""); }
                else
                { mImage.setText("Лого добавлен"); mImage.setTag(selectedChannelToChange.getImage()); }
                mSaveChangesButton.setEnabled(true);
            }
        });
        mChannelsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = "
                        + id);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Log.d(LOG_TAG, "itemSelect: nothing");
            }
        });

        editName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The add button is enabled only while the name field holds at least one
                // character.
                mAddButton.setEnabled(editName.getText().length() > 0);
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File path = getExternalCacheDir();
                File outputFile = new File(path, "icon.tmp");
                // Up to API 19 a generic content picker opening any image type is used; above it
                // the gallery is asked directly. Both report back to onActivityResult with the
                // same request code.
                if (Build.VERSION.SDK_INT <= 19)
                {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(i, GET_PICTURE_REQUEST_CODE);

                }
                else if (Build.VERSION.SDK_INT > 19)
                {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, GET_PICTURE_REQUEST_CODE);
                }
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean validUrl = editUrl.getText().toString().startsWith("http://");
                int lenName = editName.getText().toString().length();
                int lenUrl = editUrl.getText().toString().length();

                // Checks run in order and each shows a dialog and stops: URL prefix, name longer
                // than 20 characters, URL longer than 300 characters, then a duplicate first URL;
                // only input passing all four is added.
                if (validUrl == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddChannelActivity.this);
                    builder.setTitle(":-)")
                            .setMessage("Адрес вещания должен начинаться с http:// и заканчиваться на m3u8")
                            .setCancelable(false)
                            .setNegativeButton( "ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick( DialogInterface dialog, int id ) {
                                            dialog.cancel();
                                        }
                                    } );
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                else if (lenName > 20 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddChannelActivity.this);
                    builder.setTitle(":-)")
                            .setMessage("В названии потока более 20 символов, необходимо уменьшить")
                            .setCancelable(false)
                            .setNegativeButton( "ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick( DialogInterface dialog, int id ) {
                                            dialog.cancel();
                                        }
                                    } );
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else if (lenUrl > 300 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddChannelActivity.this);
                    builder.setTitle(":-)")
                            .setMessage("В адресе более 100 символов, необходимо уменьшить")
                            .setCancelable(false)
                            .setNegativeButton( "ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick( DialogInterface dialog, int id ) {
                                            dialog.cancel();
                                        }
                                    } );
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    // Duplicates are found by exact, case-sensitive comparison of each channel's
                    // first URL with the entered URL.
                    for (Channel item : mChannels) {
                        if (item.getFirstUrl().equals(editUrl.getText().toString())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddChannelActivity.this);
                            builder.setTitle(":-)")
                                    .setMessage("Поток с таким адресом уже был добавлен ранее")
                                    .setCancelable(false)
                                    .setNegativeButton( "ОК",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog, int id ) {
                                                    dialog.cancel();
                                                }
                                            } );
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                    }
                    Channel li = new Channel(editName.getText().toString(), editName.getText().toString() + editUrl.getText().toString(), "http://www.site.example","private channel", new Stream[]{new Stream("Источник 1", editUrl.getText().toString(), "m3u8")}, (String)mImage.getTag());
                    li.IsPrivate = true;
                    // Adds to the adapter's list, which after onResume is the same object as
                    // mChannels, so the next onPause saves it.
                    mAdapter.getChannels().add(li);
                    mAdapter.notifyChanged();
                    resetSelectedChannel();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(AddChannelActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        mSaveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the selected channel in place, so the list entry changes without being
                // replaced; its link is not recomputed from the new name or URL.
                selectedChannelToChange.setName(editName.getText().toString());
                selectedChannelToChange.setFirstUrl(editUrl.getText().toString());
                selectedChannelToChange.setImageFilename((String)mImage.getTag());
                Log.d(LOG_TAG, "Save Changes " + selectedChannelToChange.getName());
                Log.d(LOG_TAG, "Save Changes " + selectedChannelToChange.getFirstUrl());
                Log.d(LOG_TAG, "Save Changes " + selectedChannelToChange.getImage());
                // notifyChanged invalidates the list, which makes the ListView rebuild every row
                // with the new values.
                mAdapter.notifyChanged();
                resetSelectedChannel();

            }
        });
        String str;
        str = "Используйте TV+ как плеер плейлистов, добавляйте потоки формата M3U8 (HTTP HLS) вашего IPTV провайдера или свободные потоки со всего мира, примеры плейлистов на сайте с примерами плейлистов";
        SpannableString spanableText  = new SpannableString(str);
        {   ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.ru/search?newwindow=1&ei=mM2OWryKOYaksAGJwoaoBA&q=m3u+%D0%BF%D0%BB%D0%B5%D0%B9%D0%BB%D0%B8%D1%81%D1%82&oq=m3u+%D0%BF%D0%BB%D0%B5%D0%B9%D0%BB%D0%B8%D1%81%D1%82"));
                startActivity(intent);
            }
        };
            // The clickable span covers characters 167 up to 189 of the text above; changing that
            // text requires new indices or the link lands on other words.
            spanableText.setSpan(clickableSpan, 167, 189, 0);
        }
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        richTextView.setText(spanableText, TextView.BufferType.SPANNABLE);
        radioListener =  new View.OnClickListener() {
            public void onClick(View v) {
                // Only the two radio buttons are wired to this listener, so no other id reaches
                // the switch.
                switch (((RadioButton) v).getId()) {
                    case R.id.radio_single:
                        showSinglePanel(true);
                        break;
                    case R.id.radio_multiple:
                        showSinglePanel(false);
                        break;
                }
            }
        };
        ((RadioButton) findViewById(R.id.radio_single)).setOnClickListener(radioListener);
        ((RadioButton) findViewById(R.id.radio_multiple)).setOnClickListener(radioListener);
        // Runs last so imageView and both preference flags are already set.
        UpdateUI();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Writes the adapter's whole list with Java serialization, so Channel and the objects it
        // holds must be Serializable; any error is only printed and the previous file may be
        // partly overwritten.
        try{
            File dataDir = new File(this.getFilesDir(), "data");
            if (!dataDir.exists()) { dataDir.mkdirs(); }
            File dataFile = new File(dataDir, "data.bin");
            FileOutputStream fos = new FileOutputStream(dataFile);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(mAdapter.getChannels());
            out.flush();
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        File dataDir = new File(this.getFilesDir(), "data");
        File dataFile = new File(dataDir, "data.bin");
        // A missing or unreadable file, including the first launch, falls into the catch and gives
        // an empty list.
        try {
            FileInputStream fis = new FileInputStream(dataFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            mChannels = (ArrayList<Channel>) ois.readObject();
            ois.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mChannels = new ArrayList<Channel>();
        }
        // Always runs, so the adapter gets either the loaded list or the empty fallback.
        updateData();
    }

    void parsePlaylist()
    {
        // Called from the download task's onPostExecute only after a successful download, with the
        // same file and folder names.
        new ParsePlaylistAsync(this, "playlist.bin", "downloads").execute();
    }
    void removePLFile()
    {
        File downloadsDir = new File(this.getFilesDir(), "downloads");
        File dataFile = new File(downloadsDir, "playlist.bin");
        // The result of delete is ignored, so a missing file is fine.
        dataFile.delete();
    }

    /**
     * Holds the views of one row for a single getView call.
     */
    static class ViewHolder
    {
        ImageView mImage;
        TextView mText;
        ImageButton mDeleteButton;
        int position;
    }

    /**
     * Adapter over the shared channel list; each row shows a logo or name plus a delete button
     * that removes the row's channel.
     */
    public class ChannelsListAdapter extends BaseAdapter

    {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<Channel> mChannels;

        public ChannelsListAdapter(Context context) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
            mChannels = new ArrayList<Channel>();
        }

        public ChannelsListAdapter(Context context, ArrayList<Channel> channels){
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mChannels = channels;
        }

        /**
         * Returns the live list, not a copy; callers such as the add handler and the parse task
         * add to it directly.
         */
        public ArrayList<Channel> getChannels() {
            return mChannels;
        }

        /**
         * Stores the reference as given, which is how the adapter comes to share the activity's
         * list.
         */
        public void setChannels(ArrayList<Channel> channels) {
            mChannels = channels;
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift when an earlier row is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so listeners and
            // views always belong to the current position.
            convertView = mInflater.inflate(R.layout.addchannelactivity_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mImage = (ImageView)convertView.findViewById(R.id.image);
            holder.mText = (TextView)convertView.findViewById(R.id.text);
            holder.mDeleteButton = (ImageButton)convertView.findViewById(R.id.delete);
            // The listener captures this row's position; deleting calls notifyDataSetChanged so
            // the rows are rebuilt with new positions before another tap.
            holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mChannels.remove(position);
                    notifyDataSetChanged();
                }
            });
            Channel li = (Channel)getItem(position);
            // Three cases: null image hides the logo and shows the name; an empty string removes
            // the logo and shows the name; anything else shows the logo and sets no text.
            if (li.getImage() != null)
            {
                if (li.getImage().equals("")) {
                    holder.mImage.setVisibility(View.GONE);
                    holder.mText.setVisibility(View.VISIBLE);
                    holder.mText.setText(((Channel)getItem(position)).getName()); }
                else {
                    try {
                        // A drawable resource id is stored as an Integer, while any other image is
                        // a filename under files/icons written by onActivityResult.
                        if (li.isImageDrawableResource())
                            holder.mImage.setImageResource((Integer) li.getImage());
                        else {
                            File iconsDir = new File(mContext.getFilesDir(), "icons");
                            File iconsFile = new File(iconsDir, (String) li.getImage());

                            FileInputStream fis = new FileInputStream(iconsFile);
                            Drawable drawable = Drawable.createFromStream(fis, null);
                            fis.close();
                            holder.mImage.setImageDrawable(drawable);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        holder.mImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                // The text view's visibility is not changed here, so it keeps its layout default.
                holder.mImage.setVisibility(View.INVISIBLE);
                holder.mText.setText(((Channel)getItem(position)).getName());
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Invalidation rather than a plain change notice; the add, save and import paths call this
         * after changing the list.
         */
        public void notifyChanged() { notifyDataSetInvalidated(); }
    }

    /**
     * Reads the downloaded playlist line by line into new channels in the background, then appends
     * them to the adapter's list on the UI thread.
     */
    class ParsePlaylistAsync extends AsyncTask<String, String, String> {
        private Activity myContextRef;
        private ArrayList<Channel> parsedChannels = new ArrayList<Channel>();
        private String folderName;
        private String fileName;

        public ParsePlaylistAsync(Activity contextRef, String _fileName, String _folderName) {
            myContextRef = contextRef;
            fileName = _fileName;
            folderName = _folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            BufferedReader br = null;
            try{
                File downloadsDir = new File(myContextRef.getFilesDir(), folderName);

                File dataFile = new File(downloadsDir, fileName);

                // Reset here because the field is shared with the activity and still holds the
                // previous import's total.
                count = 0;
                br = new BufferedReader(new FileReader(dataFile));
                String line;
                // name and link persist across lines until both are set, so an EXTINF line and its
                // URL line may be separated by other lines.
                String name = "", link = "";
                while ((line = br.readLine()) != null) {
                    if (line.toLowerCase().contains("EXTINF".toLowerCase()))
                    {// parse
                        // The name is the text between the first and second comma. An EXTINF line
                        // with no comma leaves the name as it was.
                        String [] info = line.split(",");
                        if (info.length > 1) name = info[1];
                    }
                    // Any other line containing "http" in any letter case becomes the link.
                    if (line.toLowerCase().contains("http".toLowerCase())
                            && !line.toLowerCase().contains("EXTINF".toLowerCase())) link = line;
                    // Once both are set, a link of 15 characters or fewer is skipped without
                    // clearing either value, so the next http line replaces the link and is paired
                    // with the same name.
                    if ((name != "") && (link != ""))
                    {
                        Log.d(LOG_TAG, "Adding channel " + name + ", " + link);
                        if (link.length() > 15) {
                            Channel li = new Channel(name, name + link.substring(0,15), "http://www.site.example","private channel", new Stream[]{new Stream("Источник 1", link, "m3u8")}, "");
                            li.IsPrivate = true;
                            // Rows are collected here. onPostExecute appends them to the adapter's
                            // list on the UI thread and then calls notifyChanged.
                            parsedChannels.add(li);
                            name = ""; link = "";
                            count++;
                        }
                    }
                }
            } catch(FileNotFoundException e) {
                // A missing playlist file is reported with a dialog on the UI thread;
                // onPostExecute still runs afterwards, adds nothing and shows the zero-channels
                // toast.
                runOnUiThread(new Runnable() {
                    public void run() {
                        enableButtons(true);
                        spinner.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddChannelActivity.this);
                        builder.setTitle(":-(")
                                .setMessage("Не удалось скачать и обработать плейлист")
                                .setCancelable(false)
                                .setNegativeButton( "ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick( DialogInterface dialog, int id ) {
                                                dialog.cancel();
                                            }
                                        } );
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                e.printStackTrace();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) { e.printStackTrace(); }
            finally { closeQuietly(br); }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            spinner.setVisibility(View.GONE);
            // Runs on the UI thread, so the shared list is changed only there; a failed or empty
            // parse adds an empty list.
            mAdapter.getChannels().addAll(parsedChannels);
            mAdapter.notifyChanged();
            enableButtons(true);
            // count equals the size of parsedChannels here, since it is incremented only where a
            // channel is added.
            if (count == 0) Toast.makeText(AddChannelActivity.this, "Не удалось найти телеканалы в плейлисте", Toast.LENGTH_LONG).show();
            else Toast.makeText(AddChannelActivity.this, "Добавлено каналов: " + Integer.toString(count), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Downloads the URL given as the first execute argument into files/<folderName>/<fileName>,
     * then hands off to the parse step on success.
     */
    class DownloadPlaylistAsyncAndStartParse extends AsyncTask<String, String, String> {
        private Activity myContextRef;
        private String folderName;
        private String fileName;

        public DownloadPlaylistAsyncAndStartParse(Activity contextRef, String _fileName, String _folderName) {
            myContextRef = contextRef;
            fileName = _fileName;
            folderName = _folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                // A malformed URL or any network or file error lands in the catch below, and the
                // method returns null.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // The folder is created on the first download; removePLFile may run before it
                // exists, which is harmless.
                File downloadsDir = new File(myContextRef.getFilesDir(), folderName);
                if (!downloadsDir.exists()) { downloadsDir.mkdirs(); }

                File dataFile = new File(downloadsDir, fileName);
                output = new FileOutputStream(dataFile);

                byte data[] = new byte[1024];

                // Writes only the bytes each read returns until end of stream, so the file matches
                // the response body exactly.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The file name is returned only after both streams are closed, and onPostExecute
                // treats a non-null value as success.
                return fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // This path re-enables the buttons. onPostExecute hides the spinner and skips the
                // parse.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(AddChannelActivity.this, "Не удалось выполнить запрос к серверу, проверьте правильность адреса", Toast.LENGTH_SHORT).show();
                        enableButtons(true);
                    }
                });
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // A null result means the download failed and was already reported, so the spinner
            // is hidden and no partial file is parsed.
            if (file_url != null) parsePlaylist();
            else spinner.setVisibility(View.GONE);
        }

    }
}
