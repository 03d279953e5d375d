/*
 * A named, ordered group of channels that can grow by one channel or by a whole list, shrink and
 * be cleared. getChannels returns the live list. removeChannel uses equals, which Channel does not
 * override, so only the same object is removed.
 */
package com.nortaro.tvhd;

import java.util.ArrayList;
import java.util.List;

public class Group {
	public String mGroupName;
	public List mChannels = new ArrayList();

	public Group(String groupName) {
		mGroupName = groupName;
		}
	public void addChannel(Channel channel) {
		mChannels.add(channel);
		}
	public List getChannels() {
		return mChannels;
		}
	public int getChannelsCount() {
		return mChannels.size();
		}
	public String getGroupName() {
		return mGroupName;
		}
	public void removeChannel(Channel channel) {
		mChannels.remove(channel);
		}
	public void cleanUp() {
		mChannels.clear();
		}
	public void addChannel(List channels) {
		mChannels.addAll(channels);
		}


}
