/*
 * Plays a spoken carrier name for a shipping code. The constructor loads the carrier clips into a
 * SoundPool and maps carrier codes to sound IDs. play looks up a code and plays the matching clip,
 * falling back to the "other" clip for codes not in the map. Exceptions in both steps are printed
 * and ignored, so if setup fails, later play calls make no sound.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.SoundPool;

import com.tortarel.JustErp.lib.logic.R;

import java.util.HashMap;

public class KDWaveSound {
	private SoundPool soundPool;
	private HashMap<String, Integer> soundIndex = null;
	private Context mContext = null;

	public KDWaveSound(Context context) {
		try {
			mContext = context;
			// The numbers in soundIndex assume that load hands out sample IDs 1, 2, 3 and so on in
			// the order of the calls below. The loads must keep this order, and a new clip must be
			// appended at the end to get the next number, as kd_shunfeng gets 19.
			soundPool = new SoundPool(10, 1, 5);
			// anneng,baishikuaidi,debangkuaidi,ems,jingdongkuaidi,kuayue,qita,quanfeng,shengtong
			// ,tiantiankuaidi ,wuxuwuliu,xianchangquhuo
			soundPool.load(context, R.raw.kd_anneng, 1);
			soundPool.load(context, R.raw.kd_baishikuaidi, 1);
			soundPool.load(context, R.raw.kd_debangkuaidi, 1);
			soundPool.load(context, R.raw.kd_ems, 1);
			soundPool.load(context, R.raw.kd_jingdongkuaidi, 1);
			soundPool.load(context, R.raw.kd_kuayue, 1);
			soundPool.load(context, R.raw.kd_qita, 1);
			soundPool.load(context, R.raw.kd_quanfeng, 1);
			soundPool.load(context, R.raw.kd_shengtong, 1);
			soundPool.load(context, R.raw.kd_tiantiankuaidi, 1);
			soundPool.load(context, R.raw.kd_wuxuwuliu, 1);
			soundPool.load(context, R.raw.kd_xianchangquhuo, 1);
			soundPool.load(context, R.raw.kd_yousu, 1);
			soundPool.load(context, R.raw.kd_yuantong, 1);
			soundPool.load(context, R.raw.kd_yunda, 1);
			soundPool.load(context, R.raw.kd_zhaijisong, 1);
			soundPool.load(context, R.raw.kd_zhongguoyouzheng, 1);
			soundPool.load(context, R.raw.kd_zhongtong, 1);

			soundPool.load(context, R.raw.kd_shunfeng, 1);

			// Several codes can share one sound ID. Keys are matched exactly, including case.
			soundIndex = new HashMap<String, Integer>();
			soundIndex.put("2608021499_235", 1);// 安能
			soundIndex.put("DISTRIBUTOR_1201786X", 1);// 安能
			soundIndex.put("DISTRIBUTOR_12017865", 1);// 安能
			soundIndex.put("HTKY", 2);// 百世快递,BestQJT
			soundIndex.put("BESTQJT", 2);// 百世快递,BestQJT
			soundIndex.put("DBKD", 3);// 德邦快递
			soundIndex.put("DBL", 3);// 德邦快递
			soundIndex.put("EMS", 4);// ems
			soundIndex.put("EYB", 4);// ems
			soundIndex.put("JD", 5);// 京东快递
			soundIndex.put("JDKD", 5);// 京东快递
			soundIndex.put("KYE", 6);// 跨越
			soundIndex.put("qita", 7);// 其他
			soundIndex.put("QFKD", 8);// 全峰快递
			soundIndex.put("STO", 9);// 申通快递
			soundIndex.put("STO-SPEEDA", 9);// 申通快递
			soundIndex.put("TTKDEX", 10);// 天天快递
			soundIndex.put("DUMMY", 11);// 无需物流
			soundIndex.put("OTHER.DOOR", 12);// 现场取货
			soundIndex.put("UC", 13);// 优速
			soundIndex.put("YTO", 14);// 圆通快递
			soundIndex.put("YUNDA", 15);// 韵达
			soundIndex.put("ZJS", 16);// 宅急送

			soundIndex.put("5000000007756", 17);// 中国邮政
			soundIndex.put("POSTB", 17);// 中国邮政
			soundIndex.put("DISTRIBUTOR_13222803", 18);// 中通
			soundIndex.put("ZTO", 18);// 中通
			soundIndex.put("SF.DSTH", 19);// 顺丰
			soundIndex.put("SF.SP", 19);// 顺丰
			soundIndex.put("SF", 19);// 顺丰
			soundIndex.put("SF.COLLECT", 19);// 顺丰
			soundIndex.put("SF.ZP", 19);// 顺丰
			soundIndex.put("SF.ZPJJ", 19);// 顺丰

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void play(String soundWhich) {
		try {
			// 未匹配时播放“其他”
			int sndindex = 7;
			// A null or unknown code also uses ID 7, the seventh clip loaded.
			if (soundIndex.containsKey(soundWhich)) {
				sndindex = soundIndex.get(soundWhich);
			}
			// Full volume on both channels, lowest priority, no looping and normal speed. Loading
			// is asynchronous, so a play call made before its clip has finished loading produces
			// no sound.
			soundPool.play(sndindex, 1, 1, 0, 0, 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
