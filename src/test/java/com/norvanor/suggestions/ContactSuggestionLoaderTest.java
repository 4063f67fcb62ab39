/*
 * Gives the data model one existing contact, Dana. It then hands ContactSuggestionLoader a fixed
 * list of phone contacts with one entry for each case: an existing contact, a new PIN, the user's
 * own PIN and a contact with no resolved PIN. The loader reads both the ObservableValue list and
 * the model. The test waits until the loader has items, then expects Sam alone.
 */
package com.norvanor.suggestions;

import static org.junit.Assert.assertEquals;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.phone.LocalContact;
import com.norvanor.phone.PhoneNumberInfo;
import com.norvanor.util.ObservableValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact suggestions from the app's start: of the phone's contacts whose numbers or e-mails were
 * resolved to PINs, only those who are not yet BBM contacts and not the user are suggested.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSuggestionLoaderTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private static LocalContact resolved(String name, String pin) {
        LocalContact contact = new LocalContact("lookup-" + name);
        contact.displayName = name;
        contact.emails.add(name.toLowerCase() + "@example.com");
        contact.lookups.add(pin);
        contact.enabled = true;
        return contact;
    }

    @Test
    public void suggestsResolvedPhoneContactsWhoAreNotYetContactsNorTheUser() {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // Dana is invited by PIN so the model holds one contact. The wait also requires
        // checkMissingContacts to be false before the loader is created.
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("BEEF0005").displayName("Dana"));
        CoreConnection.await(() -> model.observeContact().size() == 1 && !model.checkMissingContacts());

        LocalContact dana = resolved("Dana", "BEEF0005");
        LocalContact sam = resolved("Sam", "CAFE0006");
        // Uses the model's own PIN, so the loader must drop this entry as the user.
        LocalContact self = resolved("Me", model.getLocalPin());
        // Lee has a phone number but nothing in lookups, so he has no PIN and is not suggested.
        LocalContact unresolved = new LocalContact("lookup-Lee");
        unresolved.displayName = "Lee";
        unresolved.phones.add(new PhoneNumberInfo(2, "+44 7700 900123", "+447700900123"));
        unresolved.enabled = true;
        ObservableValue<List<LocalContact>> phoneContacts = new ObservableValue<>(Arrays.asList(dana, sam, self, unresolved));

        ContactSuggestionLoader suggestions = new ContactSuggestionLoader(phoneContacts, model, true);
        // The wait ends at the first non-empty list, so the assertion checks that this list holds
        // only Sam.
        CoreConnection.await(() -> !suggestions.getItems().isEmpty());

        assertEquals(Collections.singletonList(sam), suggestions.getItems());
    }
}
