/*
 * Holds string constants that pair relative page paths on the server (the _URL fields) with the
 * names of methods on those pages (the _METHOD fields), grouped by warehouse feature such as
 * counting in, packing, wave picking, printing and purchase returns. Most groups give a page path
 * followed by its method names, but some method names sit before their path or have no path beside
 * them. Several path fields hold the same string, so a path value alone cannot tell those groups
 * apart. Every field is a compile-time constant, so code that uses one keeps the old value until
 * that code is rebuilt.
 */
package com.tortarel.JustErp.lib.logic.config;

/**
 * Only static constants and no instance members, so creating an instance gives nothing and no
 * state is kept here.
 */
public class WapiConfig {
    //app/PDA.aspx

    //公用模块
    public static final String WMS_COMMON_URL = "/app/wms/Combine.aspx";
    /**
     * The value sent is GetOrderList, whatever the field name says; go by the value when tracing
     * the server method.
     */
    public static final String WMS_COMMON_WRITEAPPLOG_METHOD = "GetOrderList";//PDA状态日志统计
    public static final String WMS_COMMON_GETCURRENT_PDA_MENUS_METHOD = "GetCurrentPDAMenus";//获取PDA可访问菜单

    //app/PDA.aspx
    public static final String WMS_APP_COMBINE_URL = "/app/wms/Combine.aspx";
    /**
     * WMS_APP_COMBINE_URL just above holds the same Combine.aspx path as WMS_COMMON_URL, so these
     * methods and the common ones go to one page.
     */
    public static final String WMS_APP_COMBINE_GETSKUBOUNDBIN_METHOD = "GetSkuBoundBin";//获取库存绑定库位
    public static final String WMS_APP_COMBINE_SETSKUBINDING_METHOD = "SetSkuBinding";//解除库存绑定库位回写
    public static final String WMS_APP_COMBINE_GET_SKU_METHOD = "GetSku";
    public static final String WMS_APP_COMBINE_LOADPACKBY_NUMSKUORPACKID_METHOD = "LoadPackByNumSkuOrPackId";//单号查询页面 加载包裹列表
    public static final String WMS_APP_COMBINE_METHOD = "AutoLoadSkuInfo";//查询已完成拣货单号分包情况

    //app/weighting/
    public static final String WEIGH_WEIGHT_URL = "/app/wms/weigh/weigh.aspx";
    /**
     * The two weighing method names below belong to the weigh.aspx page in WEIGH_WEIGHT_URL.
     */
    public static final String WEIGH_WEIGHT_METHOD = "WeighByTypePda";//自助上秤_上称称重
    public static final String WEIGH_WEIGHT_SKU_METHOD = "WeighSkuByPda";

    //app/exceptionordertoseedwave.aspx
    public static final String EXCEPTION_ORDER_TO_WAVE_URL = "/app/wms/wave/seedwave.aspx";

    //app/outcheck/checkoutgroup.aspx
    public static final String WAVECHECKOUT_GROUP_URL = "/app/wms/outcheck/CheckoutGroup.aspx";
    /**
     * The five method names from here on all go with the CheckoutGroup page path declared on the
     * line above.
     */
    public static final String WAVECHECKOUT_GROUP_METHOD = "LoadWaveByCarryCode";//按周转筐出库_获取一直未发货订单明细
    public static final String WAVECHECKOUT_GROUP_VALUE_METHOD = "LoadGroupWave";//按周转筐出库_获取待出库的周转筐集合
    public static final String WAVECHECKOUT_GROUP_CONFIRM_METHOD = "GroupConfirm";//按周转筐出库_出库确认
    public static final String WAVECHECKOUT_GROUP_FIND_GROUPORDERS_METHOD = "FindGroupOrders";//根据置包号查询置包订单
    public static final String WAVECHECKOUT_GROUP_LOAD_NO_WAIT_CONFIRM_METHOD = "LoadNoWaitConfirm";//加载没有发货的周转筐，（按波次出库必须）

    //app/checkout/
    //    app/st/
    //        云仓打包(拣货波次)
    public static final String PICK_WAVE_URL = "/app/wms/wave/pickwave.aspx";
    /**
     * PICK_WAVE_URL, WAVE_LIST_URL and TAKE_DELIVERY_BY_SN_URL all hold the same pickwave.aspx
     * path, so they are three names for one page.
     */
    public static final String WAVE_LIST_URL = "/app/wms/wave/pickwave.aspx";
    //        云仓打包(拣货波次),sn查发货
    public static final String TAKE_DELIVERY_BY_SN_URL = "/app/wms/wave/pickwave.aspx";
    //        云仓拣货退货流程
    public static final String PICK_RETURN_URL = "/app/wms/wave/pickReturn.aspx";
    /**
     * Both method names below belong to the pickReturn.aspx page in PICK_RETURN_URL.
     */
    public static final String PICK_RETURN_METHOD = "PickReturn";
    public static final String PICK_RETURN_SKU_INFO_METHOD = "GetPickSkuInfo";

    //拣货波次
    public static final String AFTERSALE_SCAN_URL = "/app/wms/aftersale/scan.aspx#isAllowReturnValue=true";
    /**
     * AFTERSALE_SCAN_URL above carries its flag after #, a URL fragment that the browser keeps and
     * does not send in the HTTP request, so only script on the page can read it. BIG_WAVE_LIST_URL
     * spells the folder Wave while PICK_BIG_WAVE_URL spells it wave; as Java strings they are
     * unequal.
     */
    public static final String BIG_WAVE_LIST_URL = "/app/wms/Wave/BigWave/BigWave.aspx";
    public static final String PICK_BIG_WAVE_URL = "/app/wms/wave/BigWave/BigWave.aspx";

    //订货联盟
    public static final String STOREFRONT_SUPPLIER_BILL_URL = "/app/storefront/bill/sale_new.aspx";   //销售出库
    /**
     * Same path as STOREFRONT_SUPPLIER_BILL_URL, so the whole and plain sale bills open one page.
     */
    public static final String STOREFRONT_SUPPLIER_BILL_WHOLE_URL = "/app/storefront/bill/sale_new.aspx";
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL = "/app/storefront/drpbill/sale_new.aspx";   //经销商销售出库
    public static final String STOREFRONT_SUPPLIER_BILL_PAY_URL = "/app/storefront/bill/Pay.aspx";   //售后补款
    /**
     * Points at sale.aspx, while STOREFRONT_SUPPLIER_BILL_DISTRI_URL points at sale_new.aspx in
     * the same drpbill folder, so the two dealer sale entries open different pages.
     */
    public static final String STOREFRONT_DRP_BILL_URL = "/app/storefront/drpbill/sale.aspx";   //经销商销售出库
    public static final String STOREFRONT_DRP_BILL_PAY_URL = "/app/storefront/drpbill/Pay.aspx";   //经销商售后补款
    //单据多货品输入
    public static final String BILL_ITEM_PICKER = "/app/storefront/bill/itemPicker.aspx";
    public static final String BILL_ITEM_PICKER_METHOD = "SearchItem";
    /**
     * WMS整包入库  /app/wms/InCount/InCount.aspx
     */
    public static final String INCOUNT_IN_COUNT_CHECKPACK_METHOD = "CheckPack";
    /**
     * The page for these three method names is INCOUNT_IN_COUNT_URL, declared further down after
     * the purchase-in method names.
     */
    public static final String INCOUNT_IN_COUNT_CHECKPUCHASE_METHOD = "CheckPurchase";
    public static final String INCOUNT_IN_COUNT_POININOPACK_METHOD = "POInNoPack";
    /**
     * WMS采购入库
     */
    public static final String INCOUNT_IN_COUNT_CHECKPURCHASE_SKU_METHOD = "CheckPurchaseSku";
    public static final String INCOUNT_IN_COUNT_PURCHASE_IN_METHOD = "PurchaseIn";
    /**
     * Serves both method groups above, and OTHER_IN_OUT_INCOUNT_URL further down holds this same
     * path for OtherIn.
     */
    public static final String INCOUNT_IN_COUNT_URL = "/app/wms/InCount/InCount.aspx";
    /**
     * 发货
     */
    public static final String SEND_SENDS_URL = "/app/wms/send/send.aspx";
    public static final String SEND_SENDS_METHOD = "PdaSend";
    /**
     * 打印设置
     */
    public static final String PRINT_SETTING_LIST_URL = "/app/wms/print/ExpressPrint.aspx";
    /**
     * PRINT_SETTING_LIST_URL and PRINT_EXPRESS_SEARCH_URL hold the same ExpressPrint.aspx path, so
     * every print method name in these two groups goes to one page.
     */
    public static final String PRINT_SETTING_LIST_METHOD = "GetLogisticsCompany2";
    /**
     * The print-command method names here differ only in the name passed; nothing in these
     * constants says which one fits a given device.
     */
    public static final String PRINT_SETTING_LIST_GETPACKPRINTCMD_NEW_METHOD = "GetExpressPrintCmd5ByAndroid";
    public static final String PRINT_SETTING_LIST_GETPRINTSET_METHOD = "GetPrinterSet";
    public static final String PRINT_SETTING_LIST_GETPACKPRINTCMD5_METHOD = "GetExpressPrintCmd5";
    public static final String PRINT_SETTING_LIST_GETPACKPRINTCMD2_METHOD = "GetPackPrintCmd2";
    /**
     * 打印搜索
     */
    public static final String PRINT_EXPRESS_SEARCH_URL = "/app/wms/print/ExpressPrint.aspx";
    public static final String PRINT_EXPRESS_SEARCH_METHOD = "GetExpressPrintCmdBySkusnOrSoid";
    /**
     * These two keep the PRINT_SETTING prefix but sit in the search group; both go to the same
     * ExpressPrint page either way.
     */
    public static final String PRINT_SETTING_GETPACKBOXPRINTCMDBYSENDPACK_METHOD = "GetPackBoxPrintCmdBySendPack";
    public static final String PRINT_SETTING_GETPACKITEMINFOPRINTBYSENDPACK_METHOD = "GetPackItemInfoPrintBySendPack";
    //app/storebusiness/
    //    app/pack/
    //        出货包转仓
    public static final String ALLOCATE_URL = "/app/wms/pack/Allocate.aspx";
    /**
     * LoadPackInfo goes with the Allocate.aspx page in ALLOCATE_URL.
     */
    public static final String LOAD_PACK_INFO_METHOD = "LoadPackInfo";

    /**
     * 转包操作
     */
    public static final String TOPACK_TO_PACK_URL = "/app/wms/ToPack/ToPack.aspx";
    public static final String TOPACK_TO_PACK_NEWPACKSAND_GETEMPTYPACK_METHOD = "NewPacksAndGetEmptyPackCmd";
    /**
     * CheckPack is also the value of INCOUNT_IN_COUNT_CHECKPACK_METHOD and
     * PURCHASE_BACK_PACK_CHECKPACK_METHOD; only the page path it is paired with, here
     * TOPACK_TO_PACK_URL, separates them.
     */
    public static final String TOPACK_TO_PACK_CHECKPACK_METHOD = "CheckPack";
    public static final String TOPACK_TO_PACK_CHECKBIN_METHOD = "CheckBin";
    public static final String TOPACK_TO_PACK_CHECKBINSKU_METHOD = "CheckBinSku";
    public static final String TOPACK_TO_PACK_SAVEQTY_METHOD = "SaveQty";
    public static final String TOPACK_TO_PACK_NEWPACK_METHOD = "NewPack";
    /**
     * 转出货包
     */
    public static final String TOPACK_TO_SHIPPING_PACK_URL = "/app/wms/ToPack/ToShippingPack.aspx";
    /**
     * The three method names below go with the ToShippingPack.aspx page in
     * TOPACK_TO_SHIPPING_PACK_URL.
     */
    public static final String TOPACK_TO_SHIPPING_PACK_NEWSHIPPINGPACK_METHOD = "NewShippingPack";
    public static final String TOPACK_TO_SHIPPING_PACK_CHECKIOID_METHOD = "CheckIOId";
    public static final String TOPACK_TO_SHIPPING_PACK_TOSHIPPINGPACK_METHOD = "ToShippingPack";

    /**
     * 补货操作
     */
    public static final String TOPACK_TO_BIN_URL = "/app/wms/ToPack/ToBin.aspx";
    /**
     * ToBin and GetSkuBinInfo go with the ToBin.aspx page in TOPACK_TO_BIN_URL.
     */
    public static final String TOPACK_TO_BIN_METHOD = "ToBin";
    public static final String TOPACK_TO_BIN_SKUBIN_INFO_METHOD = "GetSkuBinInfo";
    /**
     * 补货操作
     */
    public static final String TOPACK_GET_NUM_SKUBIN_INFO_METHOD = "GetNumSkuBinInfo";
    /**
     * These method names sit under the restocking heading, but no page path is declared beside
     * them, so the page they go with is set where they are used.
     */
    public static final String TOPACK_INOUT_AND_TOBIN_METHOD = "InoutAndToBin";
    public static final String LOAD_SEED_WAVE_BY_SN_METHOD = "LoadSeedWaveBySkusn";
    //    app/inventory/
    //        整包掉包
    public static final String PACK_MOVE_PACK_URL = "/app/wms/Pack/MovePack.aspx";
    /**
     * The five method names here go with the MovePack.aspx page in PACK_MOVE_PACK_URL.
     */
    public static final String PACK_MOVE_PACK_METHOD = "GetPackInfo";
    public static final String PACK_MOVE_SKU_PACK_METHOD = "GetSkuPackInfo";
    public static final String PACK_MOVE_PACK_IN_METHOD = "MoveSku";
    public static final String PACK_MOVE_PACK_BIN_METHOD = "MoveToBin";
    public static final String PACK_MOVE_PACK_IN_ALL_METHOD = "MoveAllSkuInBin";
    //        包裹拆分
    public static final String PACK_OPEN_PACK_URL = "/app/wms/Pack/OpenPack.aspx";
    public static final String PACK_OPEN_PACK_METHOD = "OpenPack";
    //        整包盘点
    public static final String INVENTORYITEMCOUNT_URL = "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true";//整包盘点-商品核对
    /**
     * INVENTORYITEMCOUNT_URL above ends in a # fragment while this path has none; the fragment
     * stays in the browser and is not part of the address the server receives.
     */
    public static final String INVENTORYPACKCOUNT_URL = "/app/wms/Pack/PackCount.aspx";//整包盘点


    //    app/outcount/
    //        采购退货_已出库
    public static final String PURCHASE_BACK_PACK_URL = "/app/wms/OutCount/OutCount.aspx";
    /**
     * The four purchase-return groups below all use the same OutCount.aspx path and differ only in
     * method names; CheckSupplier appears in two of them with one value.
     */
    public static final String PURCHASE_BACK_PACK_CHECKSUPPLIER_METHOD = "CheckSupplier";
    public static final String PURCHASE_BACK_PACK_CHECKPACK_METHOD = "CheckPack";
    public static final String PURCHASE_BACK_PACK_NEWANDPACK_METHOD = "NewAndPackPurchaseOut";
    //        按库位采购退货
    public static final String PURCHASE_BACK_POSITION_URL = "/app/wms/OutCount/OutCount.aspx";
    public static final String PURCHASE_BACK_POSITION_CHECKSUPPLIER_METHOD = "CheckSupplier";
    public static final String PURCHASE_BACK_POSITION_CREATEPURCHASEOUTFROMBIN_METHOD = "CreatePurchaseOutFromBin";
    /**
     * CheckBin is also the value of TOPACK_TO_PACK_CHECKBIN_METHOD, so the page path is what
     * separates the two.
     */
    public static final String PURCHASE_BACK_POSITION_CHECKBIN_METHOD = "CheckBin";
    public static final String PURCHASE_BACK_POSITION_LOADSKUINFO_METHOD = "LoadSkuInfo";
    //        待返仓_急速采购退货
    public static final String PURCHASE_BACK_STAGING_URL = "/app/wms/OutCount/OutCount.aspx";
    /**
     * The two method names below go with the OutCount.aspx path in PURCHASE_BACK_STAGING_URL.
     */
    public static final String PURCHASE_BACK_STAGING_CREATEPURCHASEOUT_METHOD = "CreatePurchaseOut";
    public static final String PURCHASE_BACK_STAGING_LOADWAREHOUSE_METHOD = "LoadWarehouse";
    //        待返仓_不合格退货
    public static final String PURCHASE_BACK_UNQUALIFIED_URL = "/app/wms/OutCount/OutCount.aspx";
    public static final String PURCHASE_BACK_UNQUALIFIED_QCRETURN_METHOD = "QcReturn";
    public static final String PURCHASE_BACK_UNQUALIFIED_LOADPURCHASE_METHOD = "LoadQcPurchase";
    //    app/othersinoutcount
    //        其他入库
    public static final String OTHER_IN_OUT_INCOUNT_URL = "/app/wms/InCount/InCount.aspx";
    /**
     * Other inbound uses the InCount.aspx page shared with purchase and whole-pack counting, with
     * OtherIn as its method.
     */
    public static final String OTHER_IN_OUT_OTHERIN_METHOD = "OtherIn";
    //        其他出库
    public static final String OTHER_IN_OUT_URL = "/app/wms/OtherInOut/OtherOutCount.aspx";
    /**
     * Other outbound has its own OtherOutCount.aspx page; APP_SCM_SC_STORESC below is a page path
     * with no method names.
     */
    public static final String OTHER_IN_OUT_NEWOTHEROUT_METHOD = "NewOtherOut";

    //成品库存
    public static final String APP_SCM_SC_STORESC = "/app/scm/SC/StoreSc.aspx";

}
