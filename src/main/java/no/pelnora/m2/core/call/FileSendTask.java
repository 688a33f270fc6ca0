/*
 * Runnable that drains the member's urgent queue by calling MemberSender.sendQueue in file mode.
 */
package no.pelnora.m2.core.call;

class FileSendTask implements Runnable
{
  final MemberSender sender;

  FileSendTask(MemberSender _sender)
  {
    sender = _sender;
  }

  @Override
  public void run()
  {
    sender.sendQueue(sender.member.getUrgentQueue(), SendMode.file);
  }

}
