/*
 * Holds a named category and the ordered list of channels in it; channels are appended, removed
 * and counted here, and getChannels returns the live list.
 */
package com.nortaro.ontb;

import java.util.ArrayList;
import java.util.List;

// класс данных группировки по категориям каналов ТВ
public class Group {
    public List<Channel> mChannels = new ArrayList<>();
    private String groupName;

    public Group(String groupName) {
        this.groupName = groupName;
    }

    // добавление каналов
    public void addChannel(Channel channel) {
        mChannels.add(channel);
    }

    public void addChannel(List<Channel> channels) {
        mChannels.addAll(channels);
    }

    public void cleanUp() {
        mChannels.clear();
    }

    public List<Channel> getChannels() {
        return mChannels;
    }

    // получение количества каналов
    public int getChannelsCount() {
        return mChannels.size();
    }

    // получение наименования категории
    public String getGroupName() {
        return groupName;
    }

    /**
     * Channel inherits Object.equals, so this removes the first occurrence of this exact instance
     * and does nothing if it is absent.
     */
    public void removeChannel(Channel channel) {
        mChannels.remove(channel);
    }
}
