/*
 * Builds wallet entries with statuses 2, 4, 5, 6 and 7 from JSON through Gson. The adapter must
 * label each entry, put statuses 2 and 7 in the left column and the rest in the right, and show
 * negative amounts without their sign.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.WalletDetailItemData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletChildListAdaterTest {

	@Test
	public void eachStatusHasItsLabelAndColumnAndTheSignIsDropped() {
		List<WalletDetailItemData> entries = new Gson().fromJson(
				"[{status:2,price:50},{status:4,price:-20},{status:5,price:-30},{status:6,price:-40},{status:7,price:1.5}]",
				new TypeToken<List<WalletDetailItemData>>() {}.getType());
		WalletChildListAdater adapter = new WalletChildListAdater(entries, RuntimeEnvironment.getApplication());
		// Amounts print as doubles without their sign, so -20 becomes 20.0 and 50 becomes 50.0.
		String[] labels = { "充值50.0元", "提额20.0元", "订餐30.0元", "订房40.0元", "收益1.5元" };
		boolean[] left = { true, false, false, false, true };
		View recycled = null;
		for (int i = 0; i < labels.length; i++) {
			// Each row reuses the previous row's view. The adapter must therefore set both
			// columns' visibility every time, not only for a new view.
			recycled = adapter.getView(i, recycled, null);
			int shown = left[i] ? R.id.wallet_child_left_price : R.id.wallet_child_right_price;
			int hidden = left[i] ? R.id.wallet_child_right_price : R.id.wallet_child_left_price;
			assertEquals(labels[i], ((TextView) recycled.findViewById(shown)).getText().toString());
			assertEquals(View.VISIBLE, recycled.findViewById(shown).getVisibility());
			assertEquals(View.GONE, recycled.findViewById(hidden).getVisibility());
		}
	}
}
