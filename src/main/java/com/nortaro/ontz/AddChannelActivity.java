/*
 * Lets the user build a list of private stream channels, either one at a time from a name, a
 * stream address and an optional logo image, or in bulk from an M3U playlist address. The list is
 * read from data/data.bin in onResume and shared by reference with ChannelsListAdapter. The form,
 * the row delete buttons and the playlist import all edit that shared list in place, and onPause
 * writes it back. A playlist import runs DownloadPlaylistTask, which saves the file to
 * downloads/playlist.bin; its onPostExecute then starts ParsePlaylistTask, which appends the
 * channels it finds on the UI thread. Logos are copied from the picked image into the icons folder
 * and reach channels by file name through the logo button's tag.
 */
package com.nortaro.ontz;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortaro.tvhd.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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

public class AddChannelActivity extends AppCompatActivity {
    /**
     * The channel last tapped in the list; the change button edits this object in place, and
     * clearForm resets it to null.
     */
    private Channel selectedChannel;
    /**
     * Loaded in onResume and handed to the adapter by reference, so after onResume this and
     * channelsAdapter.getChannels() are the same list; item clicks index into it with the adapter
     * position.
     */
    private ArrayList<Channel> channels;
    private ImageView backgroundView;
    View.OnClickListener radioClickListener;
    SharedPreferences preferences;
    private String logTag = "myLog";
    /**
     * Reset and incremented by ParsePlaylistTask on its worker thread, then read in its
     * onPostExecute to choose the result toast.
     */
    int addedChannelCount = 0;
    ProgressBar progressBar;
    /**
     * Both flags come from default preferences in onCreate and pick a branch in loadBackground,
     * where disableGraphics takes priority over useDefaultBackground.
     */
    boolean useDefaultBackground = true;
    boolean disableGraphics = false;
    /**
     * Last playlist addresses, read from the preference keys playlist1 and playlist2 to prefill
     * the two fields; the import click handlers write the keys back.
     */
    String playlistUrl1 = "";
    String playlistUrl2 = "";

    private EditText channelNameField;
    private EditText channelUrlField;
    private Button logoButton;
    private Button addButton;
    private Button changeButton;

    TextView richTextView;

    LinearLayout singlePanel;
    LinearLayout multiplePanel;

    private EditText playlistUrl1Field;
    private EditText playlistUrl2Field;
    private Button addFromPlaylist1Button;
    private Button addFromPlaylist2Button;
    private ListView channelListView;
    private ChannelsListAdapter channelsAdapter;

    /**
     * Switches between the single-channel form and the playlist panel, leaving exactly one of the
     * two visible.
     */
    private void showSinglePanel(boolean show)
    {
        if (show) {
            singlePanel.setVisibility(View.VISIBLE);
            multiplePanel.setVisibility(View.GONE);
        }
        else {
            singlePanel.setVisibility(View.GONE);
            multiplePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard hides whichever view has focus; with a
     * null activity, window or decor view it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Sets the screen background in one of three ways: transparent when graphics are disabled, the
     * user's images/background.jpg when the default is off, or the bundled asset background.jpg
     * otherwise.
     */
    private void loadBackground() {
        File folder = new File(getFilesDir(), "images");
        File backgroundFile = new File(folder, "background.jpg");

        if (disableGraphics) {
            backgroundView.setImageResource(android.R.color.transparent);
        }
        else if (!useDefaultBackground) {
            // A missing custom file leaves the view as it is, without falling back to the asset.
            if (!backgroundFile.exists()) {
                return;
            }
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
                backgroundView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                InputStream is = getAssets().open("background.jpg");
                Drawable d = Drawable.createFromStream(is, null);
                is.close();
                backgroundView.setImageDrawable(d);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the form to the add state: empty fields, no selection, change disabled, and a null
     * logo tag so the next added channel gets a null image unless a logo is picked.
     */
    private void clearForm() {
        channelNameField.setText("");
        channelUrlField.setText("");
        selectedChannel = null;
        changeButton.setEnabled(false);
        logoButton.setText("Добавить лого");
        logoButton.setTag(null);
    };

    /**
     * After the list is replaced, selectedChannel may still point at an object from the old list;
     * this re-points it to the channel with the same link in the current list. With several
     * matches the last one wins; with none the old object is kept.
     */
    private void syncSelectedChannel() {
        if (selectedChannel != null) {
            for (Channel channel : channels) {
                if (channel.getLink().equals(selectedChannel.getLink())) {
                    selectedChannel = channel;
                }
            }
        }
    }

    /**
     * Hands the current channels list to the adapter, redraws, then re-points the selection at the
     * matching object in that list.
     */
    private void refreshChannelList() {
        channelsAdapter.setChannels(channels);
        channelsAdapter.notifyDataSetChanged();
        syncSelectedChannel();
    }

    /**
     * Starts an import from the first address field: shows progress, blocks both import buttons
     * until the parse finishes, and stores the address under playlist1.
     */
    public void ParsePL1_Click(View v)
    {
        progressBar.setVisibility(View.VISIBLE);
        setPlaylistButtonsEnabled(false);
        // Removing the old playlist.bin first means a download that fails before writing cannot
        // leave an earlier playlist to be parsed again; with no file the parser shows its failure
        // dialog.
        deleteDownloadedPlaylist();
        String url = playlistUrl1Field.getText().toString();
        DownloadPlaylistTask downloader = new DownloadPlaylistTask(this, "playlist.bin", "downloads");
        downloader.execute(url);
        SharedPreferences.Editor prefsEdt = preferences.edit();
        prefsEdt.putString("playlist1", url);
        prefsEdt.apply();
    }

    /**
     * Same flow as ParsePL1_Click, reading the second field and saving the address under
     * playlist2.
     */
    public void ParsePL2_Click(View v)
    {
        progressBar.setVisibility(View.VISIBLE);
        setPlaylistButtonsEnabled(false);
        deleteDownloadedPlaylist();
        String url = playlistUrl2Field.getText().toString();
        DownloadPlaylistTask downloader = new DownloadPlaylistTask(this, "playlist.bin", "downloads");
        downloader.execute(url);
        SharedPreferences.Editor prefsEdt = preferences.edit();
        prefsEdt.putString("playlist2", url);
        prefsEdt.apply();
    }

    /**
     * Asks for confirmation before emptying the list; only the positive button acts, while the
     * negative button or cancelling leaves the list untouched.
     */
    public void RemoveAll_Click(View v)
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("!");
        ad.setMessage("Данное действие удалит все объекты из списка");
        ad.setPositiveButton("OK'", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the shared list in place, so the adapter and the next onPause save both
                // see it empty.
                channels.clear();
                channelsAdapter.setChannels(channels);
                channelsAdapter.notifyDataSetChanged();
            }
        });

        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        ad.show();

    }

    /**
     * Disabling both keeps a second import from starting while a download or parse runs, since
     * both stages use the same downloads/playlist.bin.
     */
    void setPlaylistButtonsEnabled(boolean value)
    {
        addFromPlaylist1Button.setEnabled(value);
        addFromPlaylist2Button.setEnabled(value);
    }

    // Hides the keyboard when a touch lands outside the focused text field.
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        View w = getCurrentFocus();
        if (w != null)
        {
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Views from the android.webkit package are left alone even when they subclass
                // EditText.
                if (w instanceof EditText && !w.getClass().getName().startsWith( "android.webkit." ))
                {
                    int scrcoords[] = new int[2];
                    w.getLocationOnScreen(scrcoords);
                    // Turns the raw screen position into the focused view's parent coordinates so
                    // it can be compared with its left, right, top and bottom. Example: a field at
                    // screen x 100 with left 20 and a touch at raw x 50 give 50 + 20 - 100 = -30,
                    // which is left of 20, so the keyboard hides.
                    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + w.getTop() - scrcoords[1];
                    if (x < w.getLeft() || x > w.getRight() || y < w.getTop() || y > w.getBottom())
                    {
                        hideKeyboard(this);
                    }
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Second stage of an import: reads downloads/playlist.bin and appends a private channel for
     * each name and link pair. It is started only through parseDownloadedPlaylist from
     * DownloadPlaylistTask.onPostExecute.
     */
    class ParsePlaylistTask extends AsyncTask<String, String, String> {
        private String fileName;
        private String folderName;
        private Activity activity;

        public ParsePlaylistTask(Activity activity, String filename, String folder) {
            this.activity = activity;
            this.fileName = filename;
            this.folderName = folder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Reads the playlist line by line. Matching is case-insensitive. A line containing EXTINF
         * sets the pending name to the text between its first and second comma, so
         * "#EXTINF:-1,News" gives "News". Any other line containing "http" replaces the pending link.
         */
        @Override
        protected String doInBackground(String... f_url) {
            File folder = new File(activity.getFilesDir(), folderName);
            File playlistFile = new File(folder, fileName);
            // Reset here on the worker thread at the start of each parse; onPostExecute reads the
            // final value.
            addedChannelCount = 0;

            try (BufferedReader reader =  new BufferedReader(new FileReader(playlistFile))) {

                String readLine = "";
                String nextChannelLogo = "";
                String nextChannelName = "";
                String nextChannelLink = "";

                while((readLine = reader.readLine()) != null)
                {
                    if (readLine.toLowerCase().contains("EXTINF".toLowerCase())) {
                        String[] tokens = readLine.split(",");
                        if (tokens.length > 1) {
                            nextChannelName = tokens[1];
                        }
                    }

                    if (readLine.toLowerCase().contains("http".toLowerCase())
                            && !readLine.toLowerCase().contains("EXTINF".toLowerCase())) {
                        nextChannelLink = readLine;
                    }

                    // A channel is emitted once both a name and a link are pending.
                    if (nextChannelName != "" && nextChannelLink != "") {
                        Log.d(logTag, "Adding channel " + nextChannelName + ", " + nextChannelLink);
                        nextChannelLogo = "";

                        // Links of 15 characters or fewer are not added; name and link stay
                        // pending until a later http line replaces the link.
                        if (nextChannelLink.length() > 15) {
                            Channel channel = new Channel(
                                    nextChannelName,
                                    nextChannelName + nextChannelLink.substring(0, 15),
                                    "http://www.channels.example",
                                    "private channel",
                                    new Stream[]{
                                            new Stream("Источник 1", nextChannelLink, "m3u8")
                                    },
                                    nextChannelLogo);

                            channel.IsPrivate = true;
                            // The list belongs to the adapter, so the append and the redraw are
                            // posted to the UI thread instead of being done from the worker.
                            AddChannelActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    channelsAdapter.getChannels().add(channel);
                                    channelsAdapter.notifyDataSetChanged();
                                }
                            });
                            addedChannelCount++;
                            // Clearing both pending values means each EXTINF title is used for at
                            // most one channel.
                            nextChannelName = "";
                            nextChannelLink = "";
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file, as after a failed download, re-enables the buttons and hides
                // progress here, then shows a dialog; onPostExecute still runs afterwards and
                // shows the zero-channels toast.
                AddChannelActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        setPlaylistButtonsEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        AlertDialog.Builder ad = new AlertDialog.Builder(AddChannelActivity.this);
                        ad.setTitle(":-(")
                                .setMessage("Не удалось скачать и обработать плейлист")
                                .setCancelable(false)
                                .setNegativeButton("ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = ad.create();
                        alert.show();
                    }
                });
                e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after parsing, whatever the outcome: hides progress, re-enables
         * the import buttons and reports how many channels were added.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            progressBar.setVisibility(View.GONE);
            channelsAdapter.notifyChanged();
            setPlaylistButtonsEnabled(true);

            if (addedChannelCount == 0) {
                Toast.makeText(AddChannelActivity.this, "Не удалось найти телеканалы в плейлисте", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(AddChannelActivity.this, "Добавлено каналов: " + Integer.toString(addedChannelCount), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First stage of an import: copies the address given to execute into downloads/playlist.bin,
     * then hands over to the parser.
     */
    class DownloadPlaylistTask extends AsyncTask<String, String, String> {
        private String fileName;
        private String folderName;
        private Activity activity;

        public DownloadPlaylistTask(Activity activity, String filename, String folder) {
            this.activity = activity;
            this.fileName = filename;
            this.folderName = folder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                int count;
                // Only the first argument is used; a malformed address throws here and takes the
                // error branch.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Reads through a buffered stream in 1024-byte chunks until end of stream, writing
                // exactly the bytes each read returned.
                input = new BufferedInputStream(url.openStream(),8192);
                File folder = new File(activity.getFilesDir(), folderName);

                // Creates the downloads folder on first use so FileOutputStream can open the file.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File playlistFile = new File(folder, fileName);
                output = new FileOutputStream(playlistFile);
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            }
            catch(Exception ex)
            {
                // Any failure, such as a bad address or a network error, shows a toast and
                // re-enables the buttons; the progress bar stays until the parser finishes.
                Log.e("Error: " , ex.getMessage());

                AddChannelActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(AddChannelActivity.this, "Не удалось выполнить запрос к серверу, проверьте правильность адреса", Toast.LENGTH_SHORT).show();
                        setPlaylistButtonsEnabled(true);
                    }
                });
            }
            finally {
                // Closes both streams again on every path, covering failures after they were
                // opened.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }

            return null;
        }

        /**
         * The parser is started even after a failed download and then works on whatever file is
         * present.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            parseDownloadedPlaylist();
        }
    }

    /**
     * Starts ParsePlaylistTask on the file DownloadPlaylistTask writes; the file and folder names
     * must match the downloader's.
     */
    void parseDownloadedPlaylist()
    {
        ParsePlaylistTask parser = new ParsePlaylistTask(this, "playlist.bin", "downloads");
        parser.execute();
    }

    /**
     * Deletes downloads/playlist.bin; nothing happens if it does not exist.
     */
    void deleteDownloadedPlaylist()
    {
        File downloadsFolder = new File(getFilesDir(), "downloads");
        File playlistFile = new File(downloadsFolder, "playlist.bin");
        playlistFile.delete();
    }

    /**
     * Handles the image chosen after the logo button, which starts its picker with request code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        final int CAPTURE_MEDIA = 0;

        switch(requestCode){
            case CAPTURE_MEDIA:{

                File iconsFolder = new File(getFilesDir(), "icons");

                if (!iconsFolder.exists()) {
                    iconsFolder.mkdirs();
                }

                // The new icon name is the md5 of the current time in milliseconds plus .png,
                // giving each pick its own file in icons.
                String newFileName = String.format("%s.png", Utils.md5(Long.toString(new Date().getTime())));
                File iconFile = new File(iconsFolder, newFileName);

                // data holds no image when the picker returns nothing. If the copy throws, the error is
                // ignored and the button text and tag are left unchanged.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    File file = new File(uri.getPath());
                    int size = (int) file.length(); //получаем размер
                    byte[] buffer = new byte[1024];
                    InputStream iss = null;
                    OutputStream oss = null;
                    try {
                        int len = 0;
                        // The picked image is read through the content resolver from its Uri and
                        // copied in 1024-byte chunks; the loop ends on a read of 0 or -1.
                        iss = getContentResolver().openInputStream(uri);
                        oss = new FileOutputStream(iconFile);
                        while ((len = iss.read(buffer)) > 0) {
                            oss.write(Arrays.copyOfRange(buffer, 0, Math.max(0, len)));
                        }
                        iss.close();
                        oss.close();
                        // Only after a complete copy does the tag take the new file name, which
                        // add and change then store on the channel as its image.
                        logoButton.setText("Лого добавлен");
                        logoButton.setTag(newFileName);
                    } catch (Exception e) {
                    } finally {
                        Utils.closeQuietly(iss);
                        Utils.closeQuietly(oss);
                    }
                }
                else {
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(":-(")
                            .setMessage("Не удалось выбрать картинку")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        useDefaultBackground = preferences.getBoolean("useDefaultBackground", true);
        disableGraphics = preferences.getBoolean("disableGraphics", false);
        playlistUrl1 = preferences.getString("playlist1", "");
        playlistUrl2 = preferences.getString("playlist2", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backgroundView = (ImageView)findViewById(R.id.background);
        singlePanel = (LinearLayout) findViewById(R.id.singlePanel);
        multiplePanel = (LinearLayout) findViewById(R.id.multiplePanel);

        logoButton = (Button)findViewById(R.id.image);
        channelNameField = (EditText)findViewById(R.id.description);
        channelUrlField = (EditText)findViewById(R.id.editUrl);
        playlistUrl1Field = (EditText)findViewById(R.id.playlistUrl1);
        playlistUrl1Field.setText(playlistUrl1);
        playlistUrl2Field = (EditText)findViewById(R.id.playlistUrl2);
        playlistUrl2Field.setText(playlistUrl2);
        addButton = (Button)findViewById(R.id.add);
        addFromPlaylist1Button = (Button)findViewById(R.id.addChannelFromPlaylist1);
        addFromPlaylist2Button = (Button)findViewById(R.id.addChannelFromPlaylist2);
        changeButton = (Button)findViewById(R.id.change);
        richTextView = (TextView)findViewById(R.id.rich_text);
        channelListView = (ListView)findViewById(R.id.elements);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        channelsAdapter = new ChannelsListAdapter(this);
        channelListView.setAdapter(channelsAdapter);
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Log.d(logTag, "itemClick: position = " + i + ", id = " + id);
                Log.d(logTag, "itemClick: " + channels.get(i).getName());
                Log.d(logTag, "itemClick: " + channels.get(i).getFirstUrl());
                Log.d(logTag, "itemClick: " + channels.get(i).getImage());
                // The position indexes the activity's channels list, which is the adapter's list
                // once onResume has run.
                selectedChannel = channels.get(i);
                channelNameField.setText(selectedChannel.getName());
                channelUrlField.setText(selectedChannel.getFirstUrl());

                // Null and empty images both show the add text and set the tag to an empty string
                // rather than null; a set image keeps its value as the tag so saving with change
                // does not lose it.
                if (selectedChannel.getImage() == null)
                {
                    logoButton.setText("Добавить лого");
                    logoButton.setTag("");
                }
                else if (selectedChannel.getImage().equals(""))
                {
                    logoButton.setText("Добавить лого");
                    logoButton.setTag("");
                }
                else {
                    logoButton.setText("Лого добавлен");
                    logoButton.setTag(selectedChannel.getImage());
                }

                // Change is enabled here and disabled again by clearForm.
                changeButton.setEnabled(true);
            }
        });
        channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                Log.d(logTag, "itemSelect: position = " + i + ", id = " + id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(logTag, "itemSelect: nothing");
            }
        });

        channelNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable arg0) {
                // The add button is usable only while the name field has text.
                addButton.setEnabled(channelNameField.getText().length() > 0);
            }
        });

        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File cacheDir = getExternalCacheDir();
                File tempFile = new File(cacheDir, "icon.tmp");

                // On API 19 and below the generic openable-content chooser is used; above it the
                // media store image picker. Both use request code 0, which onActivityResult
                // handles.
                if (Build.VERSION.SDK_INT <= 19) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 0);
                }
                else if (Build.VERSION.SDK_INT > 19) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean urlValid = channelUrlField.getText().toString().startsWith("http://");
                int channelNameLength = channelNameField.getText().toString().length();
                int channelUrlLength = channelUrlField.getText().toString().length();

                if (!urlValid) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(AddChannelActivity.this);
                    ad.setTitle(":-)")
                            .setMessage("Адрес вещания должен начинаться с http:// и заканчиваться на m3u8")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                    return;
                }
                if (channelNameLength > 20) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(AddChannelActivity.this);
                    ad.setTitle(":-)")
                            .setMessage("В названии потока более 20 символов, необходимо уменьшить")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                    return;
                }
                if (channelUrlLength > 300) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(AddChannelActivity.this);
                    ad.setTitle(":-)")
                            .setMessage("В адресе более 100 символов, необходимо уменьшить")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                    return;
                }

                // The duplicate check compares the exact field text with each channel's first
                // stream address.
                for (Channel channel : channels) {
                    if (channel.getFirstUrl().equals(channelUrlField.getText().toString())) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(AddChannelActivity.this);
                        ad.setTitle(":-)")
                                .setMessage("Поток с таким адресом уже был добавлен ранее")
                                .setCancelable(false)
                                .setNegativeButton("ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = ad.create();
                        alert.show();
                        return;
                    }
                }

                Channel channel = new Channel(
                        channelNameField.getText().toString(),
                        channelNameField.getText().toString() + channelUrlField.getText().toString(),
                        "http://www.channels.example",
                        "private channel",
                        new Stream[] {
                            new Stream("Источник 1", channelUrlField.getText().toString(), "m3u8")
                        },
                        (String)logoButton.getTag());

                channel.IsPrivate = true;

                // Appends to the adapter's list, which is the shared channels list, so the next
                // onPause saves it.
                channelsAdapter.getChannels().add(channel);
                channelsAdapter.notifyChanged();
                clearForm();
                InputMethodManager imm = (InputMethodManager) AddChannelActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown by an explicit
                // request.
                imm.hideSoftInputFromWindow(AddChannelActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the selected channel object in place; because it lives in the shared list,
                // the change is saved on the next onPause.
                selectedChannel.setName(channelNameField.getText().toString());
                selectedChannel.setFirstUrl(channelUrlField.getText().toString());
                selectedChannel.setImageFilename((String)logoButton.getTag());

                Log.d(logTag, "Save Changes "+ selectedChannel.getName());
                Log.d(logTag, "Save Changes "+ selectedChannel.getFirstUrl());
                Log.d(logTag, "Save Changes "+ selectedChannel.getImage());

                channelsAdapter.notifyChanged();
                clearForm();
            }
        });

        SpannableString text = new SpannableString("Используйте TV+ как плеер плейлистов, добавляйте потоки формата M3U8 (HTTP HLS) вашего IPTV провайдера или свободные потоки со всего мира, примеры плейлистов на сайте с примерами плейлистов");

        // The clickable span covers character offsets 167 to 189 of the text and opens the search
        // address in a browser.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?newwindow=1&ei=mM2OWryKOYaksAGJwoaoBA&q=m3u+%D0%BF%D0%BB%D0%B5%D0%B9%D0%BB%D0%B8%D1%81%D1%82&oq=m3u+%D0%BF%D0%BB%D0%B5%D0%B9%D0%BB%D0%B8%D1%81%D1%82"));
                startActivity(browserIntent);
            }
        }, 167, 189, 0);
        // LinkMovementMethod is what lets the span receive taps.
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        richTextView.setText(text, TextView.BufferType.SPANNABLE);

        // One listener serves both radio buttons and picks the panel from the clicked button's id.
        radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                switch(rb.getId()){
                    case R.id.radio_single:
                        showSinglePanel(true);
                        break;
                    case R.id.radio_multiple:
                        showSinglePanel(false);
                        break;
                }
            }
        };

        RadioButton radioButtonSingle;
        RadioButton radioButtonMultiple;

        radioButtonSingle = (RadioButton)findViewById(R.id.radio_single);
        radioButtonSingle.setOnClickListener(radioClickListener);

        radioButtonMultiple = (RadioButton)findViewById(R.id.radio_multiple);
        radioButtonMultiple.setOnClickListener(radioClickListener);

        loadBackground();
    }

    /**
     * Holds a row's views; getView builds a new one for every row since it never reuses
     * convertView.
     */
    static class ViewHolder
    {
        TextView text;
        ImageView icon;
        ImageButton deleteButton;
    }

    /**
     * Backs the list view with a channel list it holds by reference, not a copy, so edits made
     * through getChannels or to the activity's list show after a notify.
     */
    public class ChannelsListAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<Channel> channels;
        private LayoutInflater inflater;

        public ChannelsListAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.channels = new ArrayList<>();
        }

        public ChannelsListAdapter(Context context, ArrayList<Channel> channelsToDisplay){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.channels = channelsToDisplay;
        }

        public ArrayList<Channel> getChannels() {
            return this.channels;
        }

        @Override
        public int getCount() {
            return this.channels.size();
        }
        @Override
        public Object getItem(int position) {
            return this.channels.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as id, so ids shift after removals.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row; convertView is ignored.
            View view = inflater.inflate(R.layout.addchannelactivity_list_item, null);
            final ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.image);
            holder.text = view.findViewById(R.id.text);
            holder.deleteButton = view.findViewById(R.id.delete);
            // The delete button removes by the position captured when the row was built;
            // notifyDataSetChanged rebuilds the rows, so the remaining rows capture their new
            // positions.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    channels.remove(position);
                    notifyDataSetChanged();
                }
            });

            Channel channel = (Channel) getItem(position);

            // Image cases: null makes the icon invisible (keeping its space) and shows the name;
            // an empty string removes the icon (gone) and shows the name; any other value shows
            // the icon and leaves the text unset.
            if (channel.getImage() != null) {
                if (channel.getImage().equals("")) {
                    holder.icon.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(((Channel)this.getItem(position)).getName());
                }
                else {
                    try {
                        // An image is either a drawable resource id or a file name under icons;
                        // isImageDrawableResource chooses which.
                        if (channel.isImageDrawableResource()) {
                            holder.icon.setImageResource((Integer) channel.getImage());
                        } else {
                            File folder = new File(this.context.getFilesDir(), "icons");
                            File fileIcon = new File(folder, (String)channel.getImage());
                            FileInputStream iconStream = new FileInputStream(fileIcon);
                            try {
                                Drawable d = Drawable.createFromStream(iconStream, null);
                                holder.icon.setImageDrawable(d);
                            } finally {
                                iconStream.close();
                            }
                        }
                    } catch (IOException ex) {
                        // An unreadable icon file leaves the row with an invisible icon.
                        ex.printStackTrace();
                        holder.icon.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.text.setText(((Channel)this.getItem(position)).getName());
            }

            return view;
        }
        /**
         * Called after bulk or in-place edits; it signals observers through
         * notifyDataSetInvalidated.
         */
        public void notifyChanged(){
            super.notifyDataSetInvalidated();
        }

        /**
         * Replaces the reference only; callers must still notify for the view to update.
         */
        public void setChannels(ArrayList<Channel> newChannels){
            this.channels = newChannels;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            File saveFile;
            File saveFolder = new File(getFilesDir(), "data");

            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }

            saveFile = new File(saveFolder, "data.bin");

            FileOutputStream fos = new FileOutputStream(saveFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(channelsAdapter.getChannels());
            oos.flush();
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        File file;
        File folder = new File(getFilesDir(), "data");

        file = new File(folder, "data.bin");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The cast is unchecked; the file is expected to hold the list onPause wrote.
            channels = (ArrayList<Channel>) is.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();

            channels = new ArrayList<Channel>();
        } finally {
            Utils.closeQuietly(fis);
        }
        refreshChannelList();
    }
}
