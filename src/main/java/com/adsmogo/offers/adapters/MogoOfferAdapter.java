/*
 * Picks and drives one offer-wall adapter per offer. getAdapter switches on offer.type, probes
 * with Class.forName for a class that wall needs, then builds the adapter through its public
 * (Context, Offer) constructor; it yields null for unrecognised types or missing classes. The
 * static handle builds that adapter, stores it in the shared static field, initialises it, counts
 * an impression and shows the wall. The static getSinglePoints, spendSinglePoints, addSinglePoints
 * and showSingleOffer then forward to whichever adapter handle stored last, so handle must run
 * first. Subclasses supply the abstract points, display, setup and release operations.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 
 * MogoOfferAdapter<BR>
 * 适配器基类 <BR>
 * 
 * 项目名称：adsmogo_offers<BR>
 * 类名称：MogoOfferAdapter<BR>
 * 类描述： 适配器基类<BR>
 * 
 */
public abstract class MogoOfferAdapter {
	/**
	 * 适配器
	 */
	static MogoOfferAdapter adapter;
	
	/**
	 * 当前Context
	 */
	protected Context context;
	
	/**
	 * 调度线程池
	 */
	protected final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * 当前Offer对象
	 */
	public  Offer offer;

	/**
	 * MogoOfferAdapter的构造器
	 * @param context 当前Activity的Context
	 * @param offer offer对象，相当于json字符串的实体表现
	 */
	public MogoOfferAdapter(Context context, Offer offer) {
		//初始化context
		this.context = context;
		this.offer = offer;
	}

	/**
	 * 根据不同的平台返回不同的offer的适配器
	 * @param context 当前Activity的Context
	 * @param offer offer对象，相当于json字符串的实体表现
	 * @return 返回不同offer WALL平台的适配器
	 */
	public static MogoOfferAdapter getAdapter(Context context, Offer offer) {
		// A missing probe class raises ClassNotFoundException, which the catch below turns into a
		// logged warning and a null result, the same outcome as an unrecognised type.
		try {
			// c only holds the probe result; it is never used to build the adapter.
			Class<?> c = null;
			//根据平台ID的不同返回相应的适配器实例

			switch (offer.type) {
			// Each case probes one class the matching wall needs and then names its adapter class.
			// getOfferAdapter loads that adapter separately, and its own failures also give null.
			case 222:
				c = Class.forName("com.wiyun.offer.OfferList");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.WiYunOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 234:
				c = Class.forName("com.l.adlib_android.AdBrowseActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.BaifenOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 224:
				c = Class.forName("net.youmi.android.AdBrowser");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.YoumiOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 246:
				c = Class.forName("cn.immob.sdk.util.LMActionHandler");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.LmmobOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 247:
				c = Class.forName("com.zestadz.android.ZestADZAdView");
                if (c != null) {
                        return getOfferAdapter(
                                        "com.admogo.adapters.ZestAdzAdapter",
                                        context, offer);
                } else {
                	  return unknownOffer(offer);
                }

			// For this case and 267 the probe is the adapter class itself, so success depends only
			// on that adapter being packaged.
			case -1:
				c = Class.forName("com.adsmogo.offers.adapters.YJFOfferAdapter");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.YJFOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}

			case 256:
				c = Class.forName("com.baidu.mobads.appoffers.OffersManager");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.BaiDuOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}

			case 257:
				c = Class.forName("net.miidi.wall.AdWallActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.MiDiOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}

			case 258:
				c = Class.forName("cn.waps.OffersWebView");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.WanpuOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 261:
				c = Class.forName("com.norvania.dianjinweb.web.DianjinWebAcitivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.DianJinOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 263:
				c = Class.forName("com.adwo.appoffer.AdActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.AdwoOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 264:
				c = Class.forName("net.adways.appdriver.sdk.AppDriverPromotionActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.AppDriverOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 265:
				c = Class.forName("com.tapjoy.TJCOffersWebView");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.TapjoyOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 266:
				c = Class.forName("cn.momark.sdk.wall.control.activity.MomarkAppWallActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.MomarkOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}

			case 269:
				c = Class.forName("com.emar.escore.scorewall.ShowWallActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.YiJiFenSDKOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 270:
				// This case needs no probe or reflection; the adapter is constructed directly.
				return new MogoOffersAdapter(context, offer);
			case 267:
				c = Class.forName("com.adsmogo.offers.adapters.AduuOfferAdapter");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.AduuOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 271:
				c = Class.forName("com.rrgame.RGActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.AderOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			case 272:
				c = Class.forName("com.dlnetwork.DianleOfferActivity");
				if (c != null) {
					return getOfferAdapter(
							"com.adsmogo.offers.adapters.DianleOfferAdapter",
							context, offer);
				} else {
					return unknownOffer(offer);
				}
			default:
				// Any type without a case label logs a warning and returns null.
				return unknownOffer(offer);
			}
		}catch (ClassNotFoundException e) {
			return unknownOffer(offer);
		}catch (VerifyError ve) {
			// VerifyError is an Error rather than an Exception, so it needs its own catch. It
			// covers a probed class that is present but fails verification, and it falls back to
			// null like the other failures.
			Log.e(MogoOffersUtil.ADSMOGO, "Caught VerifyError", ve);
			return unknownOffer(offer);
		}
	}

	/**
	 * 通过 className实例化各种平台的适配器
	 * @param className 适配器名称
	 * @param context 当前Activity的Context
	 * @param offer offer对象，相当于json字符串的实体表现
	 * @return 适配器实例
	 */
	private static MogoOfferAdapter getOfferAdapter(String className, 
			Context context, Offer offer) {
		// Every reflective failure is logged and leaves this null, which callers treat like an
		// unsupported type. InvocationTargetException here means the adapter constructor itself
		// threw.
		MogoOfferAdapter offerAdapter = null;
		try {
			// The named class must extend MogoOfferAdapter and declare a public constructor taking
			// exactly (Context, Offer), since getConstructor only finds public constructors.
			Class<? extends MogoOfferAdapter> offerAdapterClass = (Class<? extends MogoOfferAdapter>) Class
					.forName(className);
			Constructor<? extends MogoOfferAdapter> cons = offerAdapterClass
					.getConstructor(Context.class, Offer.class);
			offerAdapter = cons.newInstance(context, offer);

		} catch (ClassNotFoundException e) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught ClassNotFoundException for " + className, e);
		} catch (SecurityException se) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught SecurityException for " + className, se);
		} catch (NoSuchMethodException nsme) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught NoSuchMethodException for " + className, nsme);
		} catch (InvocationTargetException ite) {
			Log.e(MogoOffersUtil.ADSMOGO, "Adapter constructor threw for " + className, ite.getCause());
		} catch (IllegalAccessException iae) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught IllegalAccessException for " + className, iae);
		} catch (InstantiationException ie) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught InstantiationException for " + className, ie);
		}

		return offerAdapter;
	}

	/**
	 * 处理各种平台的Offer
	 * @param context 当前Activity的Context
	 * @param offer offer对象，相当于json字符串的实体表现
	 * @return void
	 */
	public static void handle(Context context, Offer offer) throws Throwable {
        // The shared static field is overwritten before the null check. After an unsupported offer
        // it holds null, so the getSinglePoints family throws until a later handle succeeds.
        adapter = getAdapter(context, offer);
        if (adapter != null) {
                Log.d(MogoOffersUtil.ADSMOGO, "Valid adapter, calling handle()");
                // The steps run in order: the adapter's own handle does setup, then the impression
                // is counted, then the wall is shown.
                adapter.handle(context);
                MogoOffer.mogoOffersManager.countImpression(adapter.offer);

                adapter.showOffer(context);
                // Here only type 269 queries points right after showing; for other types a caller
                // asks later through getSinglePoints.
                if (offer.type == 269) {
                	adapter.getPoints(context, offer.type);
                }
        } else {
    		// A plain Exception, allowed by throws Throwable, reports the failure in place of a
    		// null adapter.
    		throw new Exception("Invalid adapter");
        }
}
	
	/**
	 * 获取当前单个平台积分
	 * @param context 当前Activity的Context
	 * @return 单个平台积分
	 */
	public static int getSinglePoints(Context context) throws Throwable {
		if (adapter != null) {
			// whichDomain is passed as 0, and the long total is narrowed to int, so a value
			// outside int range wraps. Adapters that receive points by callback return a cached
			// value or 0 here.
			return (int) adapter.getPoints(context,0);
		} else {
			throw new Exception("Invalid adapter");
		}
	}
	
	/**
	 * 消费当前单个平台积分
	 * @param context 当前Activity的Context
	 * @param singlePoint 要消费的积分数
	 * @return void
	 */
	public static void spendSinglePoints(Context context, 
			int singlePoint) throws Throwable {
		if (adapter != null) {
			// The call is forwarded unchanged; whether anything is spent depends on the adapter,
			// and some shown adapters leave this method empty.
			adapter.spendPoints(context, singlePoint);
		} else {
			throw new Exception("Invalid adapter");
		}
	}

	/**
	 * 增加当前单个平台积分
	 * @param context 当前Activity的Context
	 * @param singlePoints 要增更的积分数
	 * @return void
	 */
	public static void addSinglePoints(Context context, 
			int singlePoints) throws Throwable {
		if (adapter != null) {
			adapter.addPoints(context, singlePoints);
		} else {
			throw new Exception("Invalid adapter");
		}
	}
	
	/**
	 * 按不同平台展示Offer积分墙
	 * @param context 当前Activity的Context
	 * @return void
	 */
	public static void showSingleOffer(Context context) throws Throwable {
		if (adapter != null) {
			adapter.showOffer(context);
		} else {
			throw new Exception("Invalid adapter");
		}
	}

	/**
	 * 无法识别的Offer
	 * @param offer offer对象，相当于json字符串的实体表现
	 * @return null
	 */
	private static MogoOfferAdapter unknownOffer(Offer offer) {
		// This only logs a warning; the null return is what callers of getAdapter test for.
		Log.w(MogoOffersUtil.ADSMOGO, "Unsupported ration type: " + offer.type);
		return null;
	}

	/**
	 * 获取当前offer累计积分，由子类实现，
	 * 回调后执行 MogoOffer.pointChange()方法，告知广告组件积分变化
	 * @param context 当前Activity的Context
	 * @param whichDomain 保留字段
	 * @return 累计积分
	 */
	public abstract long getPoints(Context context, int whichDomain); 
	
	/**
	 * 消费当前offer平台的积分
	 * @param context 当前Activity的Context
	 * @param points 要消费的积分数
	 * @return void
	 */
	public abstract void spendPoints(Context context, 
			int points);
	
	/**
	 * 增加当前offer平台的积分
	 * @param context 当前Activity的Context
	 * @param points 要增更的积分数
	 * @return void
	 */
	public abstract void addPoints(Context context, int points);
	
	/**
	 * 展示Offer积分墙广告组件
	 * @param context 当前Activity的Context
	 * @return void
	 */
	public abstract void showOffer(Context context);
	
	/**
	 * 初始化积分墙广告组件，由子类实现
	 * @param context 当前Activity的Context
	 * @return void
	 */
	public abstract void handle(Context context);
	
	
	/**
	 * 释放资源
	 * @return void
	 */
	public abstract void clear();
	
	/**
	 * 释放指定offer对应适配器的资源
	 * @param context 当前Activity的Context
	 * @param offer offer对象，相当于json字符串的实体表现
	 * @return void
	 */
	public static void clear(Context context, Offer offer) {
		MogoOfferAdapter adp;
		// Only Exceptions from construction or clear are swallowed, so releasing resources does
		// not fail the caller on them; Errors still propagate.
		try {
			// This builds a fresh adapter for the offer instead of using the static one. The
			// adapter constructor, with any SDK setup it performs, runs again before clear is
			// invoked on the new instance.
			adp = getAdapter(context, offer);
			if (adp != null) {
				adp.clear();
			}
		} catch (Exception e) {
		}
	}
}
