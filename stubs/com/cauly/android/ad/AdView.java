/* Stand-in for the Cauly SDK's banner view: a view that shows no ad. */
package com.cauly.android.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
