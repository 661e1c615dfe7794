/*
 * Stores Message rows in the local xUtils database and reads them back, flattening each message's
 * event params and created object into Gson JSON columns on save and parsing them back through
 * complyMessage on read. The save paths fill eventParamsJson, createdJson and createdSec before
 * saveOrUpdate, and the read queries order by createdSec. Paged reads, bulk saves and the unread
 * count each run on a new Thread and report through a callback on that thread. getLeastMessage and
 * readMessageById block the caller.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.Message;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DaoMessage {

    /**
     * Pages messages newest first, since orderBy with true sorts createdSec descending; from=20,
     * count=10 yields the 21st to 30th newest. A failed query is printed and delivered as an empty
     * list, not reported as a failure.
     */
    public void getMessages(final int from, final int count, final OnArrResultCallBack callBack) {
        new Thread() {
            public void run() {
                DbManager dbm = MimiApplication.getInstanceDb();
                ArrayList<Message> list = null;
                try {
                    list = (ArrayList<Message>) dbm.selector(Message.class).orderBy("createdSec", true).limit(count).offset(from).findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<Message>();
                }
                if (list == null) {
                    list = new ArrayList<Message>();
                }
                // Each row is replaced with its parsed form so callers see event_params and
                // created filled in.
                for (int i = 0; i < list.size(); i++) {
                    list.set(i, complyMessage(list.get(i)));
                }
                // The callback arguments are the list, the requested offset, the number of rows
                // actually returned and 0, all on the worker thread.
                callBack.onSuccess(list, from, list.size(), 0);
            }
        }.start();
    }

    /**
     * A null message is returned unchanged. Event params are parsed as a list of plain Objects, so
     * Gson turns JSON numbers into Double and JSON objects into maps.
     */
    public Message complyMessage(Message message) {
        if (message != null) {
            Gson gson = new Gson();
            List<Object> eventParamsList = null;
            try {
                eventParamsList = gson.fromJson(message.getEventParamsJson(), new TypeToken<ArrayList<Object>>() {
                }.getType());
            } catch (Exception e) {
                // A parse failure here leaves eventParamsList null, which then clears
                // event_params.
                e.printStackTrace();
            }
            message.setEvent_params(eventParamsList);
            // This parse sits outside the try, so a malformed createdJson throws to the caller.
            message.setCreated(gson.fromJson(message.getCreatedJson(), Created.class));
        }
        return message;
    }

    /**
     * Each message goes to saveMessage and gets its own thread, so the writes have no fixed order
     * and may still be running when this returns.
     */
    public void saveMessages(List<Message> messageList) {
        if (messageList != null) {
            for (Message message : messageList) {
                saveMessage(message);
            }
        }
    }

    public void saveMessage(final Message message) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Gson gson = new Gson();
                    message.setEventParamsJson(gson.toJson(message.getEvent_params()));
                    message.setCreatedJson(gson.toJson(message.getCreated()));
                    // createdSec keeps its earlier value when created is null, and that value
                    // decides where the row sorts.
                    if (message.getCreated() != null)
                        message.setCreatedSec(message.getCreated().getSec());
                    MimiApplication.getInstanceDb().saveOrUpdate(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Saves the whole list one after another on a single thread. A message that throws is printed
     * and skipped, and onSuccess still receives the full list once the loop ends.
     */
    public void saveMessageSyc(final ArrayList<Message> messageList, final OnResultCallBack callBack) {
        new Thread() {
            public void run() {
                if (messageList != null) {
                    for (int i = 0; i < messageList.size(); i++) {
                        Message message = messageList.get(i);
                        try {
                            Gson gson = new Gson();
                            message.setEventParamsJson(gson.toJson(message.getEvent_params()));
                            message.setCreatedJson(gson.toJson(message.getCreated()));
                            if (message.getCreated() != null)
                                message.setCreatedSec(message.getCreated().getSec());
                            MimiApplication.getInstanceDb().saveOrUpdate(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                callBack.onSuccess(messageList);
                super.run();
            }
        }

                .start();
    }

    /**
     * Returns the row with the largest createdSec in parsed form. It returns null when the table
     * is empty or the query fails, because complyMessage passes null through.
     */
    public Message getLeastMessage() {
        Message message = null;
        try {
            message = MimiApplication.getInstanceDb().selector(Message.class).orderBy("createdSec", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return complyMessage(message);
    }

    /**
     * Runs on the caller's thread. It sets is_read to 1 and writes the row back with update.
     */
    public void readMessageById(String _id) {
        Message message;
        try {
            message = MimiApplication.getInstanceDb().findById(Message.class, _id);
            message.setIs_read(1);
            MimiApplication.getInstanceDb().update(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUnReadCnt(final OnResultCallBack callBack) {
        new Thread() {
            public void run() {
                long count = 0;
                try {
                    // Unread rows are those whose is_read column equals "0".
                    count = MimiApplication.getInstanceDb().selector(Message.class).where("is_read", "=", "0").count();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed count still calls onSuccess with 0, so the callback cannot tell an
                // error from having no unread messages.
                callBack.onSuccess(count);
                super.run();
            }

            ;
        }.start();
    }
}
