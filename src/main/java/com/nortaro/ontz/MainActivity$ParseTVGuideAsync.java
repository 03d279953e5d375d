/*
 * Parses a downloaded TV guide text file on a worker thread and attaches its programs to channels.
 * Each line is split on ';'. Channel lines go into MainActivity.channelBuffer and program lines
 * into programBuffer, both lists shared with the activity. After reading, each buffered channel
 * gets the programs whose channel ID matches its own. Only for the file named tvguide.bin are
 * those program lists then set on the channels of channelGroup, matched by case-insensitive name.
 * Both buffers are cleared at the end. On the UI thread, an open guide popup is refreshed from the
 * results.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class MainActivity$ParseTVGuideAsync extends AsyncTask<String, Integer, String>
{
    final MainActivity mainActivity;
    private Activity context;
    private String dirName;
    private String fileName;

    public
            MainActivity$ParseTVGuideAsync(MainActivity mainActivity, Activity context, String fileName, String dirName)
    {
        this.mainActivity = mainActivity;
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    protected String parseGuideFile(String ... param) {

        // Reads the same dirName/fileName path that the download task writes.
        File dir = new File(context.getFilesDir(), dirName);
        File guideFile = new File(dir, fileName);
        Date currentTime = new Date();


        BufferedReader br = null;
        try {
            // FileReader uses the platform default charset.
            br = new BufferedReader(new FileReader(guideFile));
            String tvItemString;

            while ((tvItemString = br.readLine()) != null) {
                // The test is a case-insensitive substring match on the first field, with
                // "channel" checked first.
                if (tvItemString.split(";")[0].toLowerCase().contains("Channel".toLowerCase())) {
                    // Channel fields are separated by ';': [1] is the id and [2] is the name. A
                    // line with fewer fields is skipped.
                    String[] elements = tvItemString.split(";");
                    if (elements.length < 3) {
                        continue;
                    }
                    String channelId = elements[1];
                    String channelName = elements[2];

                    // Lines with an empty ID or name are dropped.
                    if (!channelId.isEmpty()
                            && !channelName.isEmpty()) {

                            TVGuideChannel newChannel = new TVGuideChannel(channelId, channelName);
                            // Channels go into the activity's shared buffer, so entries from an
                            // earlier parse are still present if that parse ended before the
                            // buffers were cleared.
                            mainActivity.channelBuffer.add(newChannel);
                    }
                } else if (tvItemString.toLowerCase().contains("Program".toLowerCase())) {
                    String[] elements = tvItemString.split(";");
                    if (elements.length < 5) {
                        continue;
                    }
                    String relatedChannelId = elements[1];
                    String programName = elements[2];
                    String programStartTime = elements[3];
                    String programEndTime = elements[4];

                    if (!programName.isEmpty()
                            && !programStartTime.isEmpty()
                            && !programEndTime.isEmpty()
                            && !relatedChannelId.isEmpty()) {

                        // A line whose time fails to parse is skipped.
                        Date startTime = new Date();
                        Date endTime = new Date();
                        // The pattern expects 14 digits, from the year down to the second. It is
                        // read as Moscow time, so each Date is a fixed instant whatever the device
                        // zone.
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                        try {
                            startTime = mSimpleDateFormat.parse(programStartTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            endTime = mSimpleDateFormat.parse(programEndTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }

                        TVGuideProgram newProgram = new TVGuideProgram(programName, startTime, endTime, "", relatedChannelId);
                        mainActivity.programBuffer.add(newProgram);

                    }
                }
            }
            // Every channel is compared with every program. A program whose channel ID matches no
            // buffered channel is never attached, and a program matching two duplicate channel IDs
            // is added to both.
            for (TVGuideChannel channel : (ArrayList<TVGuideChannel>) mainActivity.channelBuffer)
            {
                for (TVGuideProgram program : (ArrayList<TVGuideProgram>) mainActivity.programBuffer)
                {
                    if (program.RelatedTVGuideChannelId.equals(channel.Id))
                    {
                        channel.Programs.add(program);
                    }
                }
            }

            // For any other file name the parsed data is only buffered and then discarded below.
            if (fileName.equals("tvguide.bin"))
            {
                // check programs and set to channels
                for (Channel channel : (List<Channel>) mainActivity.channelGroup.getChannels())
                {
                    for (TVGuideChannel tvGuideChannel : (ArrayList<TVGuideChannel>) mainActivity.channelBuffer)
                    {
                        // Names are compared after default-locale lowercasing. If several guide
                        // channels share a name, the last one in the buffer wins, because each
                        // match replaces the previous list.
                        if (tvGuideChannel.Name.toLowerCase().equals(channel.Name.toLowerCase()))
                            {
                                channel.setPrograms(tvGuideChannel.Programs);
                            }
                    }
                }
            }

            // Clearing removes only the buffer entries. The Programs lists already handed to
            // channels are separate objects and remain in place.
            if (mainActivity.channelBuffer.size() != 0)
            {
                mainActivity.channelBuffer.clear();
            }

            if (mainActivity.programBuffer.size() != 0)
            {
                mainActivity.programBuffer.clear();
            }




        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Closes the reader on every path, including after a parse error.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // The result is always null; the effect is carried entirely by the shared activity state.
        return null;
    }

    protected void onGuideParsed(String file_url) {
        super.onPostExecute(file_url);

        // Nothing is refreshed here unless the guide popup is showing and its adapter exists.
        if (mainActivity.popupWindow != null
                && mainActivity.popupWindow.isShowing()
                && mainActivity.tvGuideAdapter != null){
            mainActivity.collectChannelsWithPrograms();
            mainActivity.tvGuideAdapter.notifyDataSetChanged();
            // Expands every group from index 0 to getGroupCount() - 1 so the refreshed programs
            // are visible.
            for (int i = 0; i < mainActivity.tvGuideAdapter.getGroupCount(); i++) { mainActivity.tvGuideList.expandGroup(i); }
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... param) {
        return parseGuideFile(param);
    }

    @Override
    protected void onPostExecute(String file_url) {
        onGuideParsed(file_url);
    }
}
