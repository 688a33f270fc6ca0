package no.pelnora.stream.address;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import no.pelnora.net.peer.ChatService;

import org.junit.Test;

/**
 * Which keep-alive servers a peer uses: the cluster key, or a saved table of version 1000 or more,
 * sharded by the peer's digest.
 */
public class PeerIndexTest {

    static String first(List servers) {
        return ((HostEndpoint) servers.get(0)).getEndpoint();
    }

    @Test
    public void serversComeFromTheClusterKeyUnlessASavedTableIsNewEnough() throws Exception {
        String key = ChatService.clusterKey;
        ChatService.clusterKey = "127.0.0.1:9001,127.0.0.1:9002";
        File table = File.createTempFile("filters", ".txt");
        try {
            PeerIndex index = new PeerIndex();
            index.init("net", "app", "A", "", "");
            assertEquals(2, index.findPeers(index.hashFor("B")).size());
            assertEquals("127.0.0.1:9001", first(index.findPeers(index.hashFor("B"))));

            FileWriter out = new FileWriter(table);
            out.write("999\n127.0.0.1:9100\n");
            out.close();
            index.init("net", "app", "A", table.getPath(), "");
            assertEquals("127.0.0.1:9001", first(index.findPeers(index.hashFor("B"))));

            out = new FileWriter(table);
            out.write("1000\n1#1#1#127.0.0.1:9101\n1#2#0#127.0.0.1:9102\n");
            out.close();
            index.init("net", "app", "A", table.getPath(), "");
            for (String peer : new String[] { "A", "B", "C", "D" }) {
                HashKey id = index.hashFor(peer);
                assertEquals(id.digest[0] >= 0 ? "127.0.0.1:9101" : "127.0.0.1:9102", first(index.findPeers(id)));
            }
        } finally {
            ChatService.clusterKey = key;
            table.delete();
        }
    }
}
