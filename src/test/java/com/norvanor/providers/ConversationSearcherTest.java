/*
 * Starts a private chat in setUp, sends two texts to it and waits until the conversation's
 * lastMessageId is 2, so ids 1 and 2 are the texts in sending order. Each ConversationSearcher is
 * built with a callback that records the matches and the query they answer in two parallel lists.
 * The tests poll those lists and compare them.
 */
package com.norvanor.providers;

import static org.junit.Assert.assertEquals;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.models.SearchMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app conversation search (ConversationSearcher, as the search screen uses it) from the
 * app's start: a query goes to the core and the matching message comes back by its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearcherTest {
    private static final String CONVERSATION = "bbmpim://conversation/search1";
    /**
     * The callback appends here and to queries at the same index, so results.get(i) answers
     * queries.get(i).
     */
    private final List<List<SearchMatch>> results = new ArrayList<>();
    private final List<String> queries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(ApiClient.Requests.startChat(CONVERSATION, new JSONObject().put("pin", "BEEF0004")).requestPrivate());
        // Sent first, so this text is expected as message id 1 and the next one as 2.
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("the keys are under the mat", Collections.singletonList(CONVERSATION)));
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("train leaves at nine", Collections.singletonList(CONVERSATION)));
        CoreConnection.await(() -> model.getConversation(CONVERSATION).lastMessageId == 2);
    }

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private ConversationSearcher searcher() {
        return new ConversationSearcher((found, query) -> {
            results.add(found);
            queries.add(query);
        });
    }

    @Test
    public void searchFindsTheMessageByItsText() {
        // A mixed-case query against lower-case text.
        searcher().search("Train");
        CoreConnection.await(() -> results.size() == 1);

        assertEquals(1, results.get(0).size());
        SearchMatch match = results.get(0).get(0);
        assertEquals(CONVERSATION, match.conversationUri);
        assertEquals("2", match.messageId);
        // The match carries the query as it was typed, "Train", not the message's lower-case word.
        assertEquals("Train", match.query);
    }

    @Test
    public void aQueryMadeWhileOneRunsIsSentWhenItsResultsArriveAndTheLastQueuedWins() {
        ConversationSearcher searcher = searcher();
        // Three searches with no wait between them: "keys" goes out, the other two queue, and only
        // the last queued, "mat", is expected to be sent once its results arrive, so just two
        // callbacks come back.
        searcher.search("keys");
        searcher.search("nothing like this");
        searcher.search("mat");
        CoreConnection.await(() -> results.size() == 2);

        assertEquals(Arrays.asList("keys", "mat"), queries);
        assertEquals("1", results.get(0).get(0).messageId);
        // "mat" also finds message 1, whose text ends in "the mat"; message 2 holds no "mat".
        assertEquals("1", results.get(1).get(0).messageId);
    }
}
