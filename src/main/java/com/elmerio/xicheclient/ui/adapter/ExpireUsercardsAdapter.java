package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;

import com.elmerio.xicheclient.bean.UserCard;

import java.util.List;

/**
 * Expired or voided cards, drawn as UsercardsAdapter draws cards.
 */
public class ExpireUsercardsAdapter extends UsercardsAdapter {

	public ExpireUsercardsAdapter(List<UserCard> list, Context context) {
		super(context, list);
	}
}
