/*
 * Runs the privacy-consent flow and an in-game floating menu from one shared instance.
 * checkPrivacy reads the stored consent flag through PrefsHelper. If the flag is set, it reports
 * acceptance to the listener at once; otherwise it shows a PrivacyDialog whose buttons write the
 * version code and the flag back before calling the listener. showFloatMenu builds menu entries
 * whose listeners open the privacy, recommendation and other screens, and picks the menu icon by
 * hashing gameName, so setGameInfo should run first for a custom icon. Agreement and game-privacy
 * URLs and the recommend switch are read from and written to preferences under fixed keys.
 */
package com.game.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.floating.menu.FloatingMenu;
import com.app.floating.menu.MenuEntry;
import com.app.resources.Resources;
import com.app.floating.menu.listener.MenuClickListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivacyManager {
	/**
	 * volatile so a thread taking the unlocked fast path in getInstance sees a fully built
	 * instance.
	 */
	private static volatile PrivacyManager instance = null;
	/**
	 * Preference keys shared by the getters, setters and dialog buttons below; renaming one leaves
	 * values already stored under the old key unread.
	 */
	private final String privacyPrefKey = "sp_privacy";
	private final String versionCodeKey = "sp_version_code";
	private final String agreementUrlKey = "sp_agreement_url";
	private final String gamePrivacyUrlKey = "sp_game_private_url";
	/**
	 * Refreshed by each checkPrivacy call and written back by whichever dialog button the user
	 * presses, on accept or refusal alike.
	 */
	private long versionCode;
	private long savedVersionCode;

	/**
	 * Bound to the main looper so the delayed menu refresh in showFloatMenu runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	public 	String gameName = "";
	public 	String privacyUrl = "";
	private String privacyTipsHtml;
	/**
	 * Re-read from preferences on every checkPrivacy call rather than trusted from an earlier
	 * call.
	 */
	private boolean privacyAccepted = false;

	/**
	 * Set by the first refusal tap when double confirmation is on; the next refusal tap takes the
	 * exit path.
	 */
	private boolean exitPending = false;

	public PrivacyManager() {
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from creating two instances.
	 */
	public static PrivacyManager getInstance() {
		if (instance == null) {
			synchronized (PrivacyManager.class) {
				if (instance == null) {
					instance = new PrivacyManager();
				}
			}
		}

		return instance;
	}
	  
	/**
	 * Falls back to an empty string when nothing is stored or the stored value is not a String;
	 * getGamePrivacyUrl follows the same rule.
	 */
	public String getAgreementUrl(Context cc) {
		Object re =  PrefsHelper.get(cc, agreementUrlKey, "");
		return re!=null&&re instanceof String?(String)re:"";
	} 
	
	public void setAgreementUrl(Context cc,String url) {
		PrefsHelper.put(cc, agreementUrlKey, url);
	} 
	
	public String getGamePrivacyUrl(Context cc) {
		Object re =  PrefsHelper.get(cc, gamePrivacyUrlKey, "");
		return re!=null&&re instanceof String?(String)re:"";
	} 
	
	public void setGamePrivacyUrl(Context cc,String url) {
		PrefsHelper.put(cc, gamePrivacyUrlKey, url);
	} 

	/**
	 * Once assigned, showFloatMenu returns early on every later call, so one manager shows at most
	 * one menu.
	 */
	FloatingMenu floatMenu;
	public void showFloatMenu(final Activity activity) {
		showFloatMenu(activity,0);
	}
	
	public void showFloatMenu(final Activity activity,int defaultSelectedIndex) {
		showFloatMenu(activity,defaultSelectedIndex,null);
	} 
	
	/**
	 * Entries are added in a fixed order (privacy, recommend, optional more, optional support),
	 * and the menu's click position indexes this list, so the add order decides which action a
	 * position runs.
	 */
	public void showFloatMenu(final Activity activity,int defaultSelectedIndex,final View.OnClickListener onMoreClickListener) {

		if(floatMenu!=null) {
			return;
		}

		final ArrayList<MenuEntry> list = new ArrayList<MenuEntry>();
		list.add(new MenuEntry("隐私", 0x99000000, 0x99000000,
				BitmapFactory.decodeResource(activity.getResources(), Resources.DrawableRes.privacyicon),
				String.valueOf(0),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPrivacyPolicy(activity);
					}
				}));

		list.add(new MenuEntry("推荐管理", 0x99000000, 0x99000000,
				BitmapFactory.decodeResource(activity.getResources(), Resources.DrawableRes.icon_recommend),
				String.valueOf(0),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openRecommend(activity);
					}
				}));

		// The "more" entry exists only when a listener is given; without it, the support entry
		// moves up one position.
		if(onMoreClickListener!=null) {
			list.add(new MenuEntry("更多精彩     ", 0x99000000, 0x99000000,
					BitmapFactory.decodeResource(activity.getResources(), Resources.DrawableRes.ic_nearme_gamecenter),
					String.valueOf(0),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(onMoreClickListener!=null) {
								// The caller's listener receives a null view, as every menu action
								// here does.
								onMoreClickListener.onClick(null);
							}
						}
					}));
		}

		// The support entry, which opens showQqDialog, is added only when the package name ends
		// with this fixed suffix.
		if(activity.getPackageName().endsWith("nearme.gamecenter")) {

			list.add(new MenuEntry("客服", 0x99000000, 0x99000000,
					BitmapFactory.decodeResource(activity.getResources(), Resources.DrawableRes.qq_icon),
					String.valueOf(0),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showQqDialog(activity);
						}
					}));
		}

		// menu icon chosen by the MD5 of the game name
		Map<String,Integer> iconsMap = new HashMap<>();
        // Keys are lowercase hex digests in the form md5Hex returns; a gameName whose digest is
        // not listed keeps the default settings icon.
        iconsMap.put("e54ffbcd0fd2396c98732c7a04f1c312", Resources.DrawableRes.s1);
        iconsMap.put("368cea07570bdf5336af1aa8bc145c26", Resources.DrawableRes.s2);
        iconsMap.put("9e25875d08c9f13f5ecab3924e6252af", Resources.DrawableRes.s3);
        iconsMap.put("226cecaf1a50b77402e8518acdaf6067", Resources.DrawableRes.s4);
        iconsMap.put("aba143e170cb0a1835135bcea6547eca", Resources.DrawableRes.s5);
        iconsMap.put("d4fc70486d23d5f01f99a86dbbb581d3", Resources.DrawableRes.s6);
        iconsMap.put("d41f74839337d0ce124e12ae51afc08e", Resources.DrawableRes.s7);
        iconsMap.put("3d47a7ed31ed4f658253067f7b60c3a1", Resources.DrawableRes.s8);
        iconsMap.put("d3a02cc0c026811e46f79281cace941e", Resources.DrawableRes.s9);
        iconsMap.put("cb03936a1370663c467109869ef59ed0", Resources.DrawableRes.s10);
        iconsMap.put("2e0e68b1a40beb5a6d5da404577a4a5d", Resources.DrawableRes.s11);
        iconsMap.put("8643d5f2f42cf64453f7e0c2c4d134a9", Resources.DrawableRes.s12);
        iconsMap.put("16dcced21ff3395386ec6410f04ad5b2", Resources.DrawableRes.s13);
        iconsMap.put("f6e7218c0d3009f43386daea0dc5fcc6", Resources.DrawableRes.s14);
        iconsMap.put("05cc902555e90057873dfc3161a849fb", Resources.DrawableRes.s15);
        iconsMap.put("eda8efbcab0e136e196ec68304664de1", Resources.DrawableRes.s16);
        iconsMap.put("680ba0988b67a65afa062be5d67a61ad", Resources.DrawableRes.s17);
        iconsMap.put("454791be67789d0f54c5c4a27486636e", Resources.DrawableRes.s18);
        iconsMap.put("a69661e4eb9eb2380715242708c1bb2f", Resources.DrawableRes.s19);
        iconsMap.put("8175b19f560da0498e11ea4419a2f965", Resources.DrawableRes.s20);
        iconsMap.put("baeaa9632b63ebc87adedeea119c5528", Resources.DrawableRes.s21);

		int settingsIcon = Resources.DrawableRes.settings;
		// An empty gameName skips hashing entirely, and a mapped resource id must be positive to
		// replace the default.
		if (!TextUtils.isEmpty(gameName)) {
			String key = md5Hex(gameName.getBytes());
			if (iconsMap.containsKey(key)) {
				int v = iconsMap.get(key);
				if (v > 0) {
					settingsIcon = v;
				}
			}
		}
		// withDefaultPosition takes the caller's index unchanged, so it should be a valid position
		// in list.
		floatMenu = new FloatingMenu.Builder()
        .withActivity(activity)
        .withIcon(BitmapFactory.decodeResource(activity.getResources(), settingsIcon))
        .withMenuBackground(true)
        .withBackgroundColor(0xffe4e3e1)
        .withBackgroundDrawable(activity.getResources().getDrawable( Resources.DrawableRes.yw_game_float_menu_bg))
        .withItems(list)
		.withDefaultPosition(defaultSelectedIndex)
		.withBadgeVisible(false)
        .show(new MenuClickListener() {
			
			 
			@Override
			public void onItemClick(int position, String label) {
				// The position goes straight into list, so it must match the order the entries
				// were added above.
				MenuEntry item = list.get(position);
				if(item.clickListener!=null) {
					item.clickListener.onClick(null);
				}
			}
 

			@Override
			public void onDismiss() {
				 
				
			}

 
        });

        // Re-sends the same entry list two seconds after the menu is shown; the runnable reads
        // floatMenu when it fires.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				floatMenu.updateItems(list);
			}
		},2000);
	}

	public void openPrivacyPolicy(Activity activity) {
		Intent intent = new Intent(activity,PrivacyPolicyActivity.class);
		activity.startActivity(intent);
	}

	public void openRecommend(Activity activity) {
		Intent intent = new Intent(activity,RecommendActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Call before showFloatMenu: gameName feeds the icon lookup there.
	 */
	public void setGameInfo(String gameName,String privacyUrl) {
		this.gameName = gameName;
		this.privacyUrl = privacyUrl;
	}
	
	public void setPrivacyTipsHtml(String val) {
		privacyTipsHtml = val;
	}

	/**
	 * Reads the flag without touching the cached privacyAccepted field, returning false when it is
	 * missing or not a Boolean.
	 */
	public boolean isPrivacyAccepted(Context mContext) {
		Object re =  PrefsHelper.get(mContext, privacyPrefKey, false);
		return re!=null&&re instanceof Boolean?(Boolean)re:false;
	}

	public void checkPrivacy(final Activity activity, final PrivacyResultListener listener){
		checkPrivacy( activity, true,  listener);
	}

	/**
	 * When consent is already stored, the listener is called synchronously inside this call;
	 * otherwise it is called later from a dialog button. A null listener is allowed on both paths.
	 */
	public void checkPrivacy(final Activity activity,boolean doubleConfirm, final PrivacyResultListener listener){

		versionCode = VersionCodeHelper.getVersionCode(activity);
		savedVersionCode = (long)PrefsHelper.get(activity, versionCodeKey, (long)0);

		privacyAccepted = (boolean)PrefsHelper.get(activity, privacyPrefKey, false);

		if (!privacyAccepted) {
			showPrivacyDialog( activity, doubleConfirm,listener);
		} else {
			if(listener!=null){
				listener.result(true);
			}
		}
	}

	/**
	 * Builds the consent dialog: looks up its views, fills the tips text with two clickable key
	 * phrases, sizes the window, then wires the refuse and accept buttons.
	 */
	private void showPrivacyDialog(final Activity activity,final boolean doubleConfirm, final PrivacyResultListener listener) {
		final PrivacyDialog dialog = new PrivacyDialog(activity);
		final TextView tipsTextView = (TextView) dialog.findViewById(Resources.IdRes.tv_privacy_tips);
		final TextView cancelButton = (TextView) dialog.findViewById(Resources.IdRes.btn_exit);
		final TextView confirmButton = (TextView) dialog.findViewById(Resources.IdRes.btn_enter);
		dialog.show();
		// Custom HTML tips, when set, go into a separate text view; the spanned tips below are
		// always built.
		if(!TextUtils.isEmpty(privacyTipsHtml)) {
			TextView txtv = (TextView) dialog.findViewById(Resources.IdRes.tv_privacy_tips_text);
			txtv.setText(Html.fromHtml(privacyTipsHtml));
		}
		final String text = activity.getResources().getString(Resources.StringRes.privacy_tips);
		SpannableString msp = new SpannableString(text);
		final String key1 = activity.getResources().getString(Resources.StringRes.privacy_tips_key1);
		// The first occurrence of key1 in the tips text becomes a blue, 14dp, underline-free link
		// that opens TermsActivity.
		int start = text.indexOf(key1);
		if(start>0) {
			msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(Resources.ColorRes.colorBlue)), start,
					start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// The second argument true makes 14 a dip value, so the link size scales with screen
			// density.
			msp.setSpan(new AbsoluteSizeSpan(14, true), start, start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			msp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(activity, com.game.privacy.TermsActivity.class);
					activity.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// ClickableSpan underlines by default; this turns that off so the link shows
					// only by colour.
					ds.setUnderlineText(false);
				}
			}, start, start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		
		final String key2 = activity.getResources().getString(Resources.StringRes.privacy_tips_key2);
		// key2 gets the same styling but opens PrivacyPolicyActivity.
		start = text.indexOf(key2);

		msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(Resources.ColorRes.colorBlue)), start,
				start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(14, true), start, start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		msp.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(activity, com.game.privacy.PrivacyPolicyActivity.class);
				activity.startActivity(intent);
			}
		}, start, start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		//设置TextView点击时背景显示为透明色
		tipsTextView.setHighlightColor(Color.TRANSPARENT);
		//部分TextView需要此属性才生效-设置TextView可以响应ClickableSpan的点击事件
		tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		tipsTextView.setText(msp);

		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dialog width is 80% of the display width, truncated; for example, a 1080 px wide display
		// gives 864 px.
		lp.width = (int) (display.getWidth() * 0.80); // 设置宽度
		dialog.getWindow().setAttributes(lp);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With double confirmation, the first tap only swaps the tips for a warning and
				// relabels the button. The second tap stores the version code and a false flag,
				// reports false, calls AppDataCleaner.clean and ends the process. Without double
				// confirmation, one tap stores and reports, and the process keeps running.
				if(doubleConfirm) {
					if(exitPending) {
						dialog.dismiss();
						PrefsHelper.put(activity, versionCodeKey, versionCode);
						PrefsHelper.put(activity, privacyPrefKey, false);
						if(listener!=null){
							// The listener runs before the process exits, so this is its only
							// chance to react to the refusal.
							listener.result(false);
						}
						AppDataCleaner.clean();

						System.exit(0);
					}else {
						exitPending = true;
						tipsTextView.setGravity(Gravity.CENTER);
						// Plain text replaces the spanned tips, so the two links are gone from
						// this point on.
						tipsTextView.setText("拒绝协议，将无法进入游戏哦！");
						cancelButton.setText("放弃使用");
					}
				}else {
					dialog.dismiss();
					PrefsHelper.put(activity, versionCodeKey, versionCode);
					PrefsHelper.put(activity, privacyPrefKey, false);
					if(listener!=null){
						listener.result(false);
					}
				}


			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting stores the version code and a true flag; later checkPrivacy calls then
				// skip the dialog and report true at once.
				dialog.dismiss();
				PrefsHelper.put(activity, versionCodeKey, versionCode);
				/**
				 * 存储用户同意隐私政策状态
				 */
				PrefsHelper.put(activity, privacyPrefKey, true);
				if(listener!=null){
					listener.result(true);
				}

			}
		});
	}

	/**
	 * Its only button just dismisses it; the dialog itself cannot be cancelled any other way.
	 */
	private void showQqDialog(final Activity activity) {
		final PrivacyQqDialog dialog = new PrivacyQqDialog(activity);
		final TextView confirmButton = (TextView) dialog.findViewById(Resources.IdRes.btn_enter);
		dialog.show();
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The button finishes the activity instead of dismissing the dialog; the dialog ignores back
	 * and outside taps, so that button is the way out.
	 */
	public void showPreventionDialog(final Activity activity) {
		final PrivacyPreventionDialog dialog = new PrivacyPreventionDialog(activity);
		final TextView confirmButton = (TextView) dialog.findViewById(Resources.IdRes.btn_enter);
		dialog.show();
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}

	/**
	 * Turns each of the 16 digest bytes into two lowercase hex digits, giving 32 characters. For
	 * example, byte -1 becomes 255 ("ff") and byte 10 becomes "a", padded to "0a". If hashing
	 * throws, the text built so far is returned, which is empty when the digest was never
	 * produced.
	 */
	public static String md5Hex(byte[] data){
		StringBuffer re_md5 = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(data);
			byte b[] = md.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before hex
				// conversion.
				if (i<0){
					i+=256;
				}
				if (Integer.toHexString(i).length()==1){
					re_md5.append("0").append(Integer.toHexString(i));
				}else{
					re_md5.append(Integer.toHexString(i));
				}
			}
		} catch (Throwable e) {
		}

		return re_md5.toString();
	}

	public  boolean isRecommendEnabled(Context cc) {
		Object temp = PrefsHelper.get(cc, "SP_RECOMMEND_SWITCH",true);
		// Defaults to enabled when the switch is missing, null or not a Boolean; only a stored
		// false disables it.
		return temp==null|| !(temp instanceof Boolean) || (boolean) temp;
	}
}
