/*
 * Background job that searches contacts through the service and posts a ContactsEvent with the
 * results, after dropping every contact that is already added. A failing status posts a failed
 * event with a null list instead.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.Iterator;
import java.util.List;

public class FindContactsRequest extends ServiceTask {

    private  final String query;
    private final String filter;

    protected FindContactsRequest(String query, String filter) {
        super(new com.path.android.jobqueue.Params(800));
        this.query = query;
        this.filter = filter;
    }

    @Override
    protected void execute(ObdarixService service) {
        List<TeamContact> contacts = service.findContacts("[]", query, filter);

        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException. The list returned by the service must
        // therefore support removal.
        Iterator<TeamContact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            TeamContact contact = iterator.next();
            if (contact.isAdded()) {
                iterator.remove();
            }
        }

        de.greenrobot.event.EventBus.getDefault().post(new ContactsEvent(true, contacts));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new ContactsEvent(false, null));
    }
}
