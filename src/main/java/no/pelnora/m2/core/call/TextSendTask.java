/*
 * Runnable that drains the member's outbox by calling MemberSender.sendQueue in text mode, the
 * mode that never waits.
 */
package no.pelnora.m2.core.call;

class TextSendTask implements Runnable
{
  final MemberSender sender;

  TextSendTask(MemberSender _sender)
  {
    sender = _sender;
  }

  @Override
  public void run()
  {
    sender.sendQueue(sender.member.getOutbox(), SendMode.text);
  }

}
