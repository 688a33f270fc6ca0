/*
 * Click handler for a member's photo that opens that member's info screen, using the service of
 * the member's host.
 */
package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.view.View;

import no.pelnora.m2.core.call.Member;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

class MemberInfoListener implements View.OnClickListener  {
    final MemberAdapter adapter;
    private final Member member;

    MemberInfoListener(MemberAdapter adapter, Member member) {
        this.adapter = adapter;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context is cast to Activity, so MemberAdapter must be built with an
        // Activity.
        RegisterAdditionalInfoActivity.launchForMember((Activity)adapter.context, member.getHost().getService(), member.getMemberId());
    }
}
