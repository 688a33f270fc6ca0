package no.pelnora.stream.address;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The keep-alive servers, as address filters: a peer's servers are those of the first filter its
 * digest matches. A table is read from a file (first line its version, then a filter a line) or
 * built from a cluster key: filters "len#id#bits#ip:port,..." or plain "ip:port,..." lists that
 * match every peer, separated by '|'.
 */
public class FilterTable {

    private final String address;
    private int version = 0;
    private final List<AddressFilter> filters = new ArrayList<AddressFilter>();

    public FilterTable(String address) {
        this.address = address;
    }

    public FilterTable(String address, String clusterKey) {
        this(address);
        parse(clusterKey);
    }

    /**
     * Reads the table when the address names a file; otherwise the table stays empty, version 0.
     */
    public void load() throws FileNotFoundException {
        if (address == null || !new File(address).isFile()) return;
        Scanner in = new Scanner(new File(address), "UTF-8");
        try {
            if (in.hasNextLine()) version = Integer.parseInt(in.nextLine().trim());
            while (in.hasNextLine()) parse(in.nextLine());
        } catch (NumberFormatException e) {
            version = 0;
        } finally {
            in.close();
        }
    }

    private void parse(String table) {
        if (table == null) return;
        for (String entry : table.split("\\|")) {
            entry = entry.trim();
            if (entry.length() > 0) {
                filters.add(entry.contains("#") ? new AddressFilter(entry) : new AddressFilter(new boolean[0], entry));
            }
        }
    }

    public int getVersion() {
        return version;
    }

    public AddressFilter getFilter() {
        return filters.isEmpty() ? new AddressFilter() : filters.get(0);
    }

    public List getAllAddresses() {
        List all = new ArrayList();
        for (AddressFilter filter : filters) all.addAll(filter.getAddresses());
        return all;
    }

    public List findAddresses(byte[] digest) {
        for (AddressFilter filter : filters) {
            if (filter.matches(digest)) return filter.getAddresses();
        }
        return new ArrayList();
    }
}
