// Stand-in for the QuickAction library's menu item, which no package registry serves: the members
// that MainActivity calls, written from those calls.
package net.londatiga.android;

public class ActionItem {
	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	String getTitle() {
		return title;
	}
}
