/*
 * Runnable that calls one member on the service executor while holding that member's lock. It
 * first asks the service whether the member is active. Once it is, the task commits pending calls
 * and sends the call through the dispatcher's sendCall. It then logs the last outcome through the
 * dispatcher.
 */
package no.pelnora.m2.core.call2;

import no.pelnora.m2.core.Envelope;
import no.pelnora.m2.core.call.Member;

class CallTask implements Runnable {
	
	private final MemberCallDispatcher owner;
	private final Member member;
	private final boolean force;
	
	CallTask(MemberCallDispatcher owner, Member member, boolean force){
		this.owner = owner;
		this.member = member;
		this.force = force;
	}

	@Override
	public void run() {
		String lastError = "";
        try {
            member.lock.lock();
            boolean activeMember = false;
            // Makes at most two attempts, 250 ms apart. activeMember carries over between them, so
            // a member found active on the first attempt is not probed again on the second.
            for (int tries=0;tries < 2;tries++){
                if (!activeMember){
                    Envelope r = owner.conversation.getService().sendCall(member.getMemberId());
                    if (r.text.equals("ok")){
                    	member.setReady();
                        activeMember = true;
                        lastError="is active";
                    } else if (r.text.equals("notfound")){
                    	member.clearReady();
                        lastError="is not active";
                        break;
                    } else if (r.text.equals("servicenotconnected")){
                        lastError="service not connected";
                    	member.clearReady();
                        break;
                    } else {
                        lastError="err " + r.text;
                    }
                }
                if (activeMember){
                	if (MemberCallDispatcher.log.isDebugEnabled())MemberCallDispatcher.log.debug(owner.conversation.getSelfId() + " call " + member.getName() );
                    // onReply sets the blocked flag. While it is set, commitAll is skipped, and
                    // the next line clears the flag so later calls commit again.
                    if (!member.isBlocked())owner.conversation.getService().getCallService().commitAll();
                    member.setBlocked(false);
                    owner.conversation.markUpdated();
                    // Sent as urgent when forced or when the member is not enabled yet. For
                    // example, force false with a disabled member still gives urgent true.
                    Envelope r = owner.sendCall(member, force || !member.isEnabled());

                    if (r.text.equals("ok")){
                    	member.markSeen();
                        lastError="called";
                        break;
                    } else if (r.text.equals("notfound")){
                    	member.clearReady();
                    	member.markSeen();
                        lastError="not found";
                        break;
                    } else if (r.text.equals("timeout")){
                        lastError="timeout call";
                    } else if (r.text.equals("noencryption")){
                    	MemberCallDispatcher.log.warn(owner.conversation.getSelfId() + " no encryption " + member.getName() + " tries " + tries);
                        lastError="no encryption";
                    } else if (r.text.equals("servicenotconnected")){
                        lastError="service no connected";
                        break;
                    } else {
                        lastError="try call " + r.text;
                    }
                }
                Thread.sleep(250);
            }
        } catch (Exception e){
            lastError="call err " + e.getMessage();
            MemberCallDispatcher.log.error(owner.conversation.getSelfId() + " call " + member.getName() + " " + lastError );
            e.printStackTrace();
        } finally {
            // Unlocks and logs even after an exception, in which case lastError holds the
            // exception message.
            member.lock.unlock();
            owner.log(member.getName() + " " + lastError);
        }
	}

	
}
