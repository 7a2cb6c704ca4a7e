// Stand-in for the QuickAction library's popup menu, which no package registry serves: the members
// that MainActivity calls, written from those calls. show() pops the items' titles up by the
// anchor; a tap on one closes the popup and hands its position and id to the listener.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	private final Context context;
	private final int orientation;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/** orientation takes LinearLayout's values: 0 horizontal, 1 vertical. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout items = new LinearLayout(context);
		items.setOrientation(orientation);
		items.setBackgroundColor(Color.DKGRAY);
		final PopupWindow window = new PopupWindow(items, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < actionItems.size(); i++) {
			final int pos = i;
			TextView item = new TextView(context);
			item.setText(actionItems.get(i).getTitle());
			item.setTextColor(Color.WHITE);
			item.setPadding(32, 24, 32, 24);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos,
								actionItems.get(pos).getActionId());
					}
				}
			});
			items.addView(item);
		}
		window.showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
