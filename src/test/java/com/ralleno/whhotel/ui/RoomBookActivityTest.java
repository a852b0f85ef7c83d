/*
 * Drives the room booking screen, reached from the room tab through a room's detail screen. It
 * covers prices for nights, rooms and the discount, the checks run before a wallet payment, a
 * refused payment on a short balance, booking without paying, and the call button. booking waits
 * until the rooms-left text has arrived before a test reads the screen.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class RoomBookActivityTest extends AppHarness {

	/** From the room tab through a room's detail to its booking screen. */
	private Activity bookingScreen(int room) {
		ListView list = rows(mainTab(R.id.tab_rb_room), R.id.room_listview, 3);
		list.getAdapter().getView(room, null, list).findViewById(R.id.room_listview_look).performClick();
		click(next(), R.id.detail_book_btn);
		return next();
	}

	/** The booking screen once it shows the rooms left. */
	private Activity booking(int room) {
		Activity book = bookingScreen(room);
		waitFor(() -> text(book, R.id.room_book_room_inventory).length() > 0);
		return book;
	}

	@Test
	public void aStayIsPricedCheckedAndPaidFromTheWallet() {
		Activity book = booking(0);
		assertEquals("（剩余房间数为5）", text(book, R.id.room_book_room_inventory));
		assertEquals("8折", text(book, R.id.room_pay_discount_tv));
		assertEquals("¥288.0", text(book, R.id.room_book_price_tv));
		assertEquals("¥230.40", text(book, R.id.room_pay_price_tv));
		click(book, R.id.room_book_person_reduce_iv);
		waitForToast("人数不能小于1");
		click(book, R.id.room_book_room_reduce_iv);
		waitForToast("房间不能小于1");
		click(book, R.id.room_book_person_plus_iv);
		assertEquals("2", text(book, R.id.room_book_person_tv));

		// Arriving in one day and leaving in three makes two nights: 2 × 288.0 = 576.0. A second
		// room doubles that to 1152.0.
		pick(book, R.id.room_book_exit_layout, daysFromNow(3, 0), false);
		pick(book, R.id.room_book_enter_layout, daysFromNow(1, 0), false);
		assertEquals("¥576.0", text(book, R.id.room_book_price_tv));
		click(book, R.id.room_book_room_plus_iv);
		assertEquals("¥1152.0", text(book, R.id.room_book_price_tv));
		// The amount to pay keeps the 0.8 factor: 1152.0 × 0.8 = 921.60, and with one room again
		// 576.0 × 0.8 = 460.80.
		assertEquals("¥921.60", text(book, R.id.room_pay_price_tv));
		click(book, R.id.room_book_room_reduce_iv);
		assertEquals("¥460.80", text(book, R.id.room_pay_price_tv));

		// The payment checks come in this order: a missing arrival time, an empty phone, a
		// ten-digit phone, then the arrival itself. An arrival on day 5, after the day-3 leave
		// date, is refused, while day 1 at 14:00 passes.
		click(book, R.id.room_wallet_pay_btn);
		waitForToast("请先选择到店时间");
		pick(book, R.id.room_book_welcome_layout, daysFromNow(5, 14), true);
		type(book, R.id.room_book_mobile, "");
		click(book, R.id.room_wallet_pay_btn);
		waitForToast("请填写手机号");
		type(book, R.id.room_book_mobile, "1380013800");
		click(book, R.id.room_wallet_pay_btn);
		waitForToast("请填写正确的手机号");
		type(book, R.id.room_book_mobile, "13800138000");
		click(book, R.id.room_wallet_pay_btn);
		waitForToast("请选择正确的到店时间");
		pick(book, R.id.room_book_welcome_layout, daysFromNow(1, 14), true);
		type(book, R.id.room_book_person_name, "张伟");

		password(book, R.id.room_wallet_pay_btn, "");
		waitForToast("密码不能为空");
		password(book, R.id.room_wallet_pay_btn, "hotel12");
		waitForToast("密码错误，请重新输入");
		password(book, R.id.room_wallet_pay_btn, "hotel123");
		waitForToast("支付成功");
		assertEquals(OrderListActivity.class.getName(), nextScreen());
		// 1000 less the 460.80 paid leaves 539.2.
		assertEquals(539.2, server.getBalance("13800138000"), 0.001);
	}

	@Test
	public void aShortBalanceIsRefusedAndBookingTakesTheRooms() {
		Activity book = booking(2);
		// This room has only two left, and the plus click asks for both.
		assertEquals("（剩余房间数为2）", text(book, R.id.room_book_room_inventory));
		click(book, R.id.room_book_room_plus_iv);
		pick(book, R.id.room_book_welcome_layout, daysFromNow(1, 0), true);
		password(book, R.id.room_wallet_pay_btn, "hotel123");
		// Paying for both rooms fails on the balance. The book button, which reserves without
		// paying, goes through and leaves the balance at 1000.
		waitForToast(" 失败原因  余额不足");
		server.answerErrorPage("houseorder/save");
		password(book, R.id.room_wallet_book_btn, "hotel123");
		waitForToast("支付失败，请检查网络后重试 ");
		server.answerNormally();
		password(book, R.id.room_wallet_book_btn, "hotel123");
		waitForToast("预订成功");
		assertEquals(1000.0, server.getBalance("13800138000"), 0.001);
		assertEquals(OrderListActivity.class.getName(), nextScreen());
		// Opening the same intent again shows none left, because the booking took both rooms.
		Activity again = open(new Intent(book.getIntent()));
		waitFor(() -> text(again, R.id.room_book_room_inventory).equals("（剩余房间数为0）"));
	}

	@Test
	public void anErrorPageForTheRoomsLeftSaysSo() {
		server.answerErrorPage("inventory/rest");
		bookingScreen(0);
		waitForToast("数据加载失败，请检查网络后重试 ");
	}

	@Test
	public void theCallButtonDialsTheHotel() {
		Activity book = booking(1);
		click(book, R.id.room_book_call);
		answerDialog("确定要拨打02788886666电话吗？", DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog must start an intent carrying the hotel's tel: URI.
		assertEquals("tel:02788886666", nextIntent().getDataString());
	}
}
