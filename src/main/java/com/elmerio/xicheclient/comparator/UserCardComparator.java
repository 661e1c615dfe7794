/*
 * Orders UserCard objects for list sorting, placing more recently created cards first by comparing
 * their creation seconds.
 */
package com.elmerio.xicheclient.comparator;

import com.elmerio.xicheclient.bean.UserCard;

import java.util.Comparator;

/**
 * 自定义用户card排序
 * - 如果两个对象失效日期均早于当前时间，返回1
 * - 否则创建时间较晚的排在前面
 */

public class UserCardComparator implements Comparator<UserCard> {
    @Override
    public int compare(UserCard lhs, UserCard rhs) {
        int ret = 0;
        // Expiry values are compared in seconds, so the millisecond clock is divided by 1000
        // before the check.
        long now = System.currentTimeMillis() / 1000;
        if (lhs.getExpires() < now && rhs.getExpires() < now) {
            return 1;
        } else if (lhs.getCreated().getSec() > rhs.getCreated().getSec())
            return -1;
        else if (lhs.getCreated().getSec() < rhs.getCreated().getSec())
            return 1;
        return ret;
    }
}
