package no.pelnora.m2.core.directory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.keystore.Contact;

public class MemberIndexImpl implements MemberIndex {
	private Map indexById = new LinkedHashMap();
	private Map textIndex = new ConcurrentHashMap();
	private Map keywordIndex = new ConcurrentHashMap();
	private int lastId = Integer.MIN_VALUE;
	ReentrantLock lock = new ReentrantLock();

	private void indexMember(Contact m, int i) {
		addKeyword(m.getGroup(), i);
		addKeyword(m.getDisplayName(), i);
		addKeyword(m.getPhone(), i);
		addKeyword(m.getAddress(), i);
		addKeyword(m.getCity(), i);
		addKeyword(m.getLastName(), i);
		addKeyword(m.getFirstName(), i);
		indexField("userid", m.getJid(), i);
		indexField("homephone", m.getPhone(), i);
		indexField("officephone", m.getAddress(), i);
		indexField("mobilephone", m.getCity(), i);
		indexField("language", m.getFirstName(), i);
		indexField("location", m.getLastName(), i);
		indexField("name", m.getGroup(), i);
		indexField("about", m.getCountry(), i);
		indexField("thinking", m.getNotes(), i);
	}

	private void unindexId(Map index, int id) {
		for (Object k : index.keySet()) {
			List l = (List) index.get(k);
			while (l.remove(Integer.valueOf(id))) {
			}
			if (l.isEmpty())
				index.remove(k);
		}
	}

	@Override
	public int add2(Contact m) {
		lock.lock();
		try {
			int _id = remove(m.getJid());
			if (_id != Integer.MAX_VALUE) {
				unindexId(textIndex, _id);
				unindexId(keywordIndex, _id);
				indexById.put(_id, m.getJid());
				indexMember(m, _id);
				return _id;
			} else {
				// ids wrap around to the lowest value when exhausted
				lastId++;
				if (lastId == Integer.MAX_VALUE)
					lastId = Integer.MIN_VALUE;
				indexById.put(lastId, m.getJid());
				indexMember(m, lastId);
			}
			return lastId;
		} finally {
			lock.unlock();
		}
	}

	public SearchQuery searchKeywords(SearchQuery q) {
		Map mixed = new HashMap();
		for (String term : q.getTerms()) {
			if (!term.equals("")) {
				Map res = new HashMap();
				for (String word : term.split("\\s*[|#]\\s*")) {
					if (!word.equals("")) {
						for (String e : (Set<String>)keywordIndex.keySet()) {
							if (e.contains(word)) {
								List<Integer> c = (List<Integer>) keywordIndex.get(e);
								if (c != null && !c.isEmpty()) {
									for (int _id : c) {
										if (!indexById.containsKey(_id)) {
											removeKeyword(e);
											continue;
										}
										String id = (String) indexById.get(_id);
										res.put(id, (byte) 0);
									}
								}
							}
						}
					}
				}
				// each term narrows the result to members matching all terms so far
				boolean m= false;
				if (res.size() > 0) {
					if (mixed.size() == 0) {
						mixed = res;
						m= true;
					} else {
						Map t = new HashMap();
						for (String i : (Set<String>)mixed.keySet()) {
							if (res.containsKey(i))
								t.put(i, (byte) 0);
						}
						res = t;
						m= true;
					}
					if (res.size() == 0) {
						mixed = res;
						break;
					}
				} else {
					mixed.clear();
					res = mixed;
					break;
				}
				if (m)
					mixed = res;
			}
		}
		for (String e : (List<String>)q.results) {
			if (!mixed.containsKey(e))
				mixed.put(e, (byte) 0);
		}
		q.results = new ArrayList(mixed.keySet());
		return q;
	}

	public void removeKeyword(String word) {
		if (keywordIndex.containsKey(word)) {
			List<Integer> keep = new ArrayList();
			List<Integer> e = new ArrayList(((List)keywordIndex.get(word)));
			for (int i = 0; i < e.size(); i++) {
				if (indexById.containsKey((int)e.get(i))) {
					keep.add(e.get(i));
				}
			}
			if (keep.size()> 0)
				keywordIndex.put(word, keep);
			else
				keywordIndex.remove(word);
		}
	}

	public void addKeyword(String word, int id) {
		if (word != null && word.length() > 0) {
			String key = word.trim().toLowerCase();
			if (!keywordIndex.containsKey(key)) {
				keywordIndex.put(key, new ArrayList());
			}
			((List)keywordIndex.get(key)).add(id);
		}
	}

	public void indexField(String fName, String fValue, int idx) {
		addText(fValue, idx);
	}

	public SearchQuery searchText(SearchQuery q) {
		Map mixed = new HashMap();
		for (String term : q.getTerms()) {
			if (!term.equals("")) {
				Map res = new HashMap();
				for (String word : term.split("\\s*[|#]\\s*")) {
					if (!word.equals("")) {
						if (term.length() > 0 && textIndex.containsKey(word)) {
							for (int _id : (List<Integer>)textIndex.get(word)) {
								if (!indexById.containsKey(_id)) {
									removeText(word);
									continue;
								}
								String id = (String)indexById.get(_id);
								res.put(id, (byte)0);
							}
						}
					}
				}
				boolean m= false;
				if (res.size() > 0) {
					if (mixed.size() == 0) {
						mixed = res;
						m= true;
					} else {
						Map t = new HashMap();
						for (String i : (Set<String>)mixed.keySet()) {
							if (res.containsKey(i))
								t.put(i, (byte)0);
						}
						res = t;
						m= true;
					}
					if (res.size() == 0) {
						mixed = res;
						break;
					}
				} else {
					mixed.clear();
					res = mixed;
					break;
				}
				if (m)
					mixed = res;
			}
		}
		for (String e : (List<String>)q.results) {
			if (!mixed.containsKey(e))
				mixed.put(e, (byte)0);
		}
		q.results = new ArrayList(mixed.keySet());
		return q;
	}

	public void removeText(String word) {
		if (textIndex.containsKey(word)) {
			List<Integer> keep = new ArrayList();
			List<Integer> e = new ArrayList(((List)textIndex.get(word)));
			for (int i = 0; i < e.size(); i++) {
				if (indexById.containsKey((int)e.get(i))) {
					keep.add(e.get(i));
				}
			}
			if (keep.size()> 0)
				textIndex.put(word, keep);
			else
				textIndex.remove(word);
		}
	}

	public void addText(String word, int id) {
		for (String e : word.split("\\s+")) {
			String key = e.trim().toLowerCase().replaceAll("[^\\u0000-\\uFFFF]","");
			if (key.length() > 0) {
				if (!textIndex.containsKey(key)) {
					textIndex.put(key, new ArrayList());
				}
				((List)textIndex.get(key)).add(id);
			}
		}
	}

	@Override
	public int remove(String jid) {
		lock.lock();
		try {
			if (indexById.containsValue(jid)) {
				for (int _id : new ArrayList<Integer>(indexById.keySet())) {
					if (((String)indexById.get(_id)).equals(jid)) {
						indexById.remove(_id);
						return _id;
					}
				}
			}
		} finally {
			lock.unlock();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public List search(String text) {
		lock.lock();
		try {
			SearchQuery q = new SearchQuery(this, text);
			q = this.searchText(q);
			q = this.searchKeywords(q);
			return q.results;
		} finally {
			lock.unlock();
		}
	}

}
