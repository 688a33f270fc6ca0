package no.pelnora.m2.core.call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class to extend HashMap of members, providing methods to extract subsets of members or counts.
 */
public class MemberMap extends HashMap<String, Member> {

	/**
	 * @return List of all members that have not left
	 */
	public List getConnectedMembers() {
		// Includes members that are not enabled; only members that have left are excluded.
		List<Member> result = new ArrayList<Member>();

		for (Object m : this.values()) {
			Member member = (Member) m;
			if (!member.isLeft())
				result.add(member);
		}

		return result;
	}

	/**
	 * Counts all active members
	 */
	public int countActive() {
		int count = 0;

		for (Object m : this.values()) {
			if (((Member) m).isActive())
				count++;
		}

		return count;
	}
}
