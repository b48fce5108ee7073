/*
 * Keeps a local SQLite record of in-app purchase orders so that unconfirmed ones can be confirmed
 * again later. init must run first; until then every method does nothing. insertTransaction stores
 * an order with status 0, updateStatus sets status 1 by orderId, and loadPendingTransactions
 * starts a ConfirmOrderTask for each user row still at 0. Database errors are logged and never
 * thrown to the caller.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks.ConfirmOrderTask;

public class TransactionDatabase {
	private static TransactionDatabase instance;
	/**
	 * Set once by init; every other method checks it first.
	 */
	private boolean initialized = false;
	private DatabaseHelper dbHelper;
	private Context context;

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Database version 1. Raising it runs onUpgrade, which drops the table along with any
			// pending orders.
			super(context, "T4GAMESDKDATA.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// orderId is UNIQUE, so inserting the same orderId twice throws a constraint exception
			// that insertTransaction catches and logs, and the second row is not stored.
			String query = "CREATE TABLE IF NOT EXISTS tb_iap_transaction (id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "uid VARCHAR(10),"
					+ "serverId INTEGER," 
					+ "cpOrderId VARCHAR(255)," 
					+ "gameGoodsId VARCHAR(255)," 
					+ "goodsPrice FLOAT," 
					+ "goodsPriceUnit VARCHAR(10),"
					+ "extData TEXT," 
					+ "orderId VARCHAR(32) UNIQUE," 
					+ "purchaseData TEXT," 
					+ "purchaseCode VARCHAR(255),"
					+ "status INTEGER)";
			db.execSQL(query);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS tb_iap_transaction");
			onCreate(db);
		}
	}

	public static TransactionDatabase getInstance() {
		if (instance == null) {
			instance = new TransactionDatabase();
		}
		return instance;
	}

	/**
	 * Only the first call counts; later calls with another Context are ignored.
	 */
	public void init(Context context) {
		if (initialized == false) {
			this.context = context;
			dbHelper = new DatabaseHelper(this.context); // 创建数据库
			initialized = true;
		}
	}

	public void insertTransaction(PaymentParams params) {
		if (initialized == true) {
			try {
				// SQLiteOpenHelper returns the same writable database here unless opening for
				// write fails.
				SQLiteDatabase walletDatabase = dbHelper.getReadableDatabase(); // 获取数据库实例，调用底层操作
				walletDatabase
						.execSQL(
								"INSERT INTO tb_iap_transaction (uid,serverId,cpOrderId,gameGoodsId,goodsPrice,goodsPriceUnit,extData,orderId,purchaseData,purchaseCode,status) VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
										params.getUid(),
										params.getServerId(),
										params.getCpOrderId(),
										params.getGameGoodsId(),
										params.getGoodsPrice(),
										params.getGoodsPriceUnit(),
										params.getExtData(),
										params.getOrderId(),
										params.getPurchaseData(), 
										params.getPurchaseCode(),
										0});
			} catch (Exception e) {
				SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
			}
		}
	}

	public void updateStatus(String orderId) {
		if (initialized == true) {
			try {
				SQLiteDatabase walletDatabase = dbHelper.getReadableDatabase(); // 获取数据库实例，调用底层操作
				// An orderId with no matching row changes nothing and raises no error.
				walletDatabase.execSQL("UPDATE tb_iap_transaction SET status=? WHERE orderId=?",
						new Object[] { 1, orderId });
			} catch (Exception e) {
				SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Starts one ConfirmOrderTask for each of this uid's rows still at status 0. Each task gets
	 * the pay callback of the latest startPay, or none after a new start or a logout.
	 */
	public void loadPendingTransactions(String uid) {
		if (initialized == true) {
			try {
				SQLiteDatabase walletDatabase = dbHelper.getReadableDatabase(); // 获取数据库实例，调用底层操作
				// Rows stay at status 0 until updateStatus runs, so calling this again before
				// confirmation starts a second task for the same orders.
				Cursor cursor = walletDatabase.rawQuery("SELECT * FROM tb_iap_transaction WHERE uid=? and status=0", new String[]{uid});
				while (cursor.moveToNext()) {
					// The constructor takes the goods id first and then the cp order id.
					PaymentParams paymentParams = new PaymentParams(
							cursor.getString(cursor
									.getColumnIndex("gameGoodsId")), cursor
									.getString(cursor
											.getColumnIndex("cpOrderId")));
					paymentParams.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					// serverId is stored as INTEGER but read back as a String.
					paymentParams.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
					
					paymentParams.setGoodsPrice(cursor.getFloat(cursor
							.getColumnIndex("goodsPrice")));

					paymentParams
							.setGoodsPriceUnit(cursor.getString(cursor
									.getColumnIndex("goodsPriceUnit")));
					paymentParams.setExtData(cursor.getString(cursor.getColumnIndex("extData")));
					paymentParams.setOrderId(cursor.getString(cursor
									.getColumnIndex("orderId")));
					paymentParams.setPurchaseData(cursor.getString(cursor
							.getColumnIndex("purchaseData")));
					paymentParams.setPurchaseCode(cursor
							.getString(cursor.getColumnIndex("purchaseCode")));

					// The callback is whatever PaymentManager holds at the time this runs, and is
					// null after release.
					new ConfirmOrderTask(paymentParams, PaymentManager
							.getInstance().getPayCallback()).execute();
				}
				cursor.close();
			} catch (Exception e) {
				SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
			}
		}
	}
}
