/*
 * Named list of Channel objects with single and bulk add, removal and clearing; getChannels and
 * the public mChannels expose the live list, not a copy.
 */
package com.nortaro.ontz;

import java.util.ArrayList;
import java.util.List;

public class Group
{
    private String groupName;
    public List mChannels;
    public Group(String name)
    {
        mChannels = new ArrayList();
        this.groupName = name;
    }
    public String getGroupName() { return groupName; }
    public int getChannelsCount()
    {
        return mChannels.size();
    }
    public List getChannels()
    {
        return mChannels;
    }
    public void addChannel(Channel channel)
    {
        mChannels.add(channel);
    }
    /**
     * Channel does not override equals, so this removes the first entry that is the same object.
     */
    public void removeChannel(Channel channel)
    {
        mChannels.remove(channel);
    }
    public void addChannel(List channels)
    {
        mChannels.addAll(channels);
    }
    public void cleanUp()
    {
        mChannels.clear();
    }
}
