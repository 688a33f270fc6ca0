package no.pelnora.m2circle.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.circle.CircleSignInActivity;

/**
 * First-run pages of an organization circle; the last page picks how to sign in (phone 2, e-mail 4
 * or private id 5) and opens the circle's sign-in with it.
 */
public class Introduction extends BaseActivity implements View.OnClickListener {

	static final int[] PAGES = {R.layout.fragment_introduction_layout0, R.layout.fragment_introduction_layout1, R.layout.fragment_introduction_layout2};
	static final int[] IMAGES = {R.raw.intro_1, R.raw.intro_2, R.raw.intro_3};

	String circleId;
	ViewPager pager;

	public static void start(Activity activity, String circleId) {
		Intent intent = new Intent(activity, Introduction.class);
		intent.putExtra("SELECTED_CIRCLE", circleId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_introduction);
		circleId = getIntent().getStringExtra("SELECTED_CIRCLE");
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new IntroPagerAdapter());
		findViewById(R.id.btnGetStarted).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnGetStarted) {
			pager.setCurrentItem(PAGES.length - 1);
		} else {
			CircleSignInActivity.startWithMethod(this, circleId, id == R.id.btnRegisterByPhone ? 2 : id == R.id.btnRegisterByEmail ? 4 : 5);
			finish();
		}
	}

	class IntroPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(PAGES[position], container, false);
			((ImageView) page.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(IMAGES[position])));
			if (position == PAGES.length - 1) {
				page.findViewById(R.id.btnRegisterByPhone).setOnClickListener(Introduction.this);
				page.findViewById(R.id.btnRegisterByEmail).setOnClickListener(Introduction.this);
				page.findViewById(R.id.btnRegisterByPrivateId).setOnClickListener(Introduction.this);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}
	}
}
