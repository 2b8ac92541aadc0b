/*
 * Content observer that MMApplication registers on the phone-contacts URI. Each change
 * notification asks the application for a fresh contacts import task, runs it on the thread pool
 * and stores it in application.contactsTask. createContactsTask cancels the previous task, so only
 * the latest import keeps running.
 */
package com.brimevan.android;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;

import com.brimevan.android.contacts.ContactsImportTask;

class ContactsChangeObserver extends ContentObserver {
    final MMApplication application;

    ContactsChangeObserver(MMApplication mmApplicationsApplication, Handler handler) {
        super(handler);
        application = mmApplicationsApplication;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        application.contactsTask =
            (ContactsImportTask) application.createContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);

    }
}
