/*
 * Collects the SkuInfo items scanned in one session and requires them to be either all
 * serial-number items or all plain items. AddSkuInfo fixes that mode from the first item and
 * rejects later items of the other kind. VerifyEnable blocks rescanning the same ScanSkuId in
 * serial mode. The lookup methods search the collected list by ScanSkuId, ignoring case. Apart
 * from Is_sku_sn and Msg, these methods never read or write the public fields.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：扫描商品工具类
 * 
 */
public class SkuScanUtil {
	public int Is_sku_sn = -1;// 0非 1唯一　-1不确定
	public int SumQty = 0;
	public String Msg = null;
	public int Sup_Id = 0; // 供应商
	public int wh_id = -9000;
	public String Bin = null;

	public String UserString1 = null; // 一些附加值
	public String UserString2 = null; // 一些附加值
	public int UserInt1 = 0; // 一些附加值
	public int UserInt2 = 0; // 一些附加值
	public Object UserObject = null;// 一些附加值

	public SkuInfo ActiveSkuInfo = null; // 扫描商品后选中的Sku

	List<SkuInfo> SkuInfoList = new ArrayList<SkuInfo>();

	/**
	 * <p>
	 * 功能描述：该商品当前是否可以新增
	 * </p>
	 * 
	 * @param scanskuid
	 */
	public boolean VerifyEnable(String scanskuid) {
		boolean returnValue = true; // 默认可以
		if (this.Is_sku_sn == 1) { // 只有唯一码才判断是否可以再次扫描
			for (int i = 0; i < SkuInfoList.size(); i++) {
				SkuInfo skuinfo = SkuInfoList.get(i);
				// This comparison is case-sensitive, while the lookups below ignore case. With
				// "abc" stored, VerifyEnable("ABC") still returns true, but GetSkuInfoFirst("ABC")
				// finds the item.
				if (scanskuid == null ? skuinfo.ScanSkuId == null : scanskuid.equals(skuinfo.ScanSkuId)) { // 如果存在
					returnValue = false; // 不能再扫啊
					break;
				}
			}
		}
		return returnValue;
	}

	public List<SkuInfo> GetSkuInfoList() {
		// Returns the live list, so any change the caller makes to it changes this object's state.
		return this.SkuInfoList;
	}

	public boolean AddSkuInfo(SkuInfo skuinfo) {
		int ib = skuinfo.IsSkuSN ? 1 : 0;
		// Example: adding a serial item first sets Is_sku_sn to 1. A later non-serial item then
		// returns false, sets Msg and is not added. No method here resets the mode to -1.
		if (this.Is_sku_sn == -1) {
			this.Is_sku_sn = ib;
		} else if (this.Is_sku_sn != ib) {
			Msg = "唯一码和非唯一码不能混合扫，请确认!";
			return false;
		}

		SkuInfoList.add(skuinfo);
		return true;
	}

	/**
	 * <p>
	 * 功能描述：获取第一个那个ScanSkuId匹配的SkuInfo
	 * </p>
	 * 
	 * @param scanskuid
	 * @return
	 */
	public SkuInfo GetSkuInfoFirst(String scanskuid) {
		Object oRe = _GetSkuInfo(scanskuid, true);
		oRe = (oRe == null) ? null : (SkuInfo) oRe;
		return (SkuInfo) oRe;
	}

	/**
	 * <p>
	 * 功能描述：获取所有ScanSkuId匹配的SkuInfo
	 * </p>
	 * 
	 * @param siValue
	 * @return
	 */
	public List<SkuInfo> GetSkuInfo(String siValue) {
		Object oRe = _GetSkuInfo(siValue, false);
		oRe = (oRe == null) ? new ArrayList<SkuInfo>() : (List<SkuInfo>) oRe;
		return (List<SkuInfo>) oRe;
	}

	private Object _GetSkuInfo(String scanskuid, boolean bfirst) {
		// An empty id returns null, which GetSkuInfoFirst passes through and GetSkuInfo turns into
		// an empty list. Items with an empty ScanSkuId never match.
		if (StringUtil.isEmpty(scanskuid)) {
			return null;
		}
		List<SkuInfo> rskuList = bfirst ? null : new ArrayList<SkuInfo>();
		for (SkuInfo info : this.SkuInfoList) {
			SkuInfo o = info;
			if (!StringUtil.isEmpty(info.ScanSkuId)
					&& info.ScanSkuId.equalsIgnoreCase(scanskuid)) {
				if (bfirst) {
					return o;
				} else {
					rskuList.add(o);
				}
			}
		}
		return rskuList;
	}

}
