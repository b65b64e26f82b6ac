/*
 * Holds one bus-ticket order as plain Serializable data: the order record with its trade info, the
 * purchased items with their passenger lists, an address and a list of payment choices. Every
 * class here only stores and returns values through getters and setters. Nothing is computed,
 * parsed or checked, and all amounts, times, counts and statuses are kept as strings. Accessor
 * names copy the field names exactly, underscores included, so getPay_type reads pay_type.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level container for one order. Its four fields start null and stay null until a setter
 * assigns them, so callers must null-check order, item, address and pay_type before use.
 */
public class BusTicketOrderDetailBean implements Serializable{
    
    /**
     * The single order record, which carries the ticket details in its out_trade_info field.
     */
    private BusOrderBean order;
    /**
     * Each element is one purchased item whose extend list holds passengers. The list is kept by
     * reference, so later changes the caller makes to it show through getItem.
     */
    private ArrayList<BusItemBean> item;
    private BusTicketAddressBean address;
    /**
     * The list of payment choices. It is separate from BusOrderBean.pay_type, which is a single
     * string on the order itself.
     */
    private ArrayList<BusOrderPayBean> pay_type;

    public BusOrderBean getOrder() {
        return order;
    }

    public void setOrder(BusOrderBean order) {
        this.order = order;
    }

    public ArrayList<BusItemBean> getItem() {
        return item;
    }

    public void setItem(ArrayList<BusItemBean> item) {
        this.item = item;
    }

    public BusTicketAddressBean getAddress() {
        return address;
    }

    public void setAddress(BusTicketAddressBean address) {
        this.address = address;
    }

    public ArrayList<BusOrderPayBean> getPay_type() {
        return pay_type;
    }

    public void setPay_type(ArrayList<BusOrderPayBean> pay_type) {
        this.pay_type = pay_type;
    }
   
    
    /**
     * A static nested class, so it can be created on its own without an enclosing
     * BusTicketOrderDetailBean. Every field is a string except out_trade_info.
     */
    public static class BusOrderBean implements Serializable{
        /**
         * countdown and countdown_text are set independently, and nothing keeps one derived from
         * the other. The same holds for trade_status and trade_status_text, and for
         * pay_trade_status.
         */
        private String countdown;
        /**
         * product_fee, delivery_fee, integral_fee and total_fee are plain strings. Nothing here
         * checks that total_fee matches the others combined, so any sum must be parsed and
         * computed by the caller, with null handled for unset fees.
         */
        private String product_fee;
        private String trade_status_text;
        private String pay_trade_status;
        private String req_reserved;
        private String delivery_fee;
        /**
         * id, trade_number, out_trade_number, pay_trade_number and pre_pay_trade_number are five
         * separate identifiers, and setting one never fills another.
         */
        private String id;
        private String out_trade_number;
        /**
         * The trade_*_time fields keep times as text in whatever form they were set. No date
         * parsing or ordering check happens in this class.
         */
        private String trade_expire_time;
        private String order_type;
        private String user_name;
        private String trade_deal_time;
        private String total_fee;
        private String pre_pay_trade_number;
        private String trade_confirm_time;
        private String integral_fee;
        private String pay_type;
        private String trade_delivery_time;
        private String trade_number;
        private String pay_trade_number;
        private String trade_status;
        private String trade_create_time;
        private String countdown_text;
        private String user_id;
        /**
         * The nested ticket details. This field is null until setOut_trade_info is called.
         */
        private TradInfoBean out_trade_info;
        public String getReq_reserved() {
            return req_reserved;
        }
        public void setReq_reserved(String req_reserved) {
            this.req_reserved = req_reserved;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getUser_id() {
            return user_id;
        }
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
        public String getUser_name() {
            return user_name;
        }
        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
        public String getTrade_number() {
            return trade_number;
        }
        public void setTrade_number(String trade_number) {
            this.trade_number = trade_number;
        }
        public String getOut_trade_number() {
            return out_trade_number;
        }
        public void setOut_trade_number(String out_trade_number) {
            this.out_trade_number = out_trade_number;
        }
        public TradInfoBean getOut_trade_info() {
            return out_trade_info;
        }
        public void setOut_trade_info(TradInfoBean out_trade_info) {
            this.out_trade_info = out_trade_info;
        }
        public String getPay_trade_number() {
            return pay_trade_number;
        }
        public void setPay_trade_number(String pay_trade_number) {
            this.pay_trade_number = pay_trade_number;
        }
        public String getPre_pay_trade_number() {
            return pre_pay_trade_number;
        }
        public void setPre_pay_trade_number(String pre_pay_trade_number) {
            this.pre_pay_trade_number = pre_pay_trade_number;
        }
        public String getOrder_type() {
            return order_type;
        }
        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }
        public String getPay_type() {
            return pay_type;
        }
        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }
        public String getTrade_create_time() {
            return trade_create_time;
        }
        public void setTrade_create_time(String trade_create_time) {
            this.trade_create_time = trade_create_time;
        }
        public String getTrade_deal_time() {
            return trade_deal_time;
        }
        public void setTrade_deal_time(String trade_deal_time) {
            this.trade_deal_time = trade_deal_time;
        }
        public String getTrade_delivery_time() {
            return trade_delivery_time;
        }
        public void setTrade_delivery_time(String trade_delivery_time) {
            this.trade_delivery_time = trade_delivery_time;
        }
        public String getTrade_confirm_time() {
            return trade_confirm_time;
        }
        public void setTrade_confirm_time(String trade_confirm_time) {
            this.trade_confirm_time = trade_confirm_time;
        }
        public String getTrade_expire_time() {
            return trade_expire_time;
        }
        public void setTrade_expire_time(String trade_expire_time) {
            this.trade_expire_time = trade_expire_time;
        }
        public String getTrade_status() {
            return trade_status;
        }
        public void setTrade_status(String trade_status) {
            this.trade_status = trade_status;
        }
        public String getPay_trade_status() {
            return pay_trade_status;
        }
        public void setPay_trade_status(String pay_trade_status) {
            this.pay_trade_status = pay_trade_status;
        }
        public String getDelivery_fee() {
            return delivery_fee;
        }
        public void setDelivery_fee(String delivery_fee) {
            this.delivery_fee = delivery_fee;
        }
        public String getProduct_fee() {
            return product_fee;
        }
        public void setProduct_fee(String product_fee) {
            this.product_fee = product_fee;
        }
        public String getIntegral_fee() {
            return integral_fee;
        }
        public void setIntegral_fee(String integral_fee) {
            this.integral_fee = integral_fee;
        }
        public String getTotal_fee() {
            return total_fee;
        }
        public void setTotal_fee(String total_fee) {
            this.total_fee = total_fee;
        }
        public String getCountdown() {
            return countdown;
        }
        public void setCountdown(String countdown) {
            this.countdown = countdown;
        }
        public String getCountdown_text() {
            return countdown_text;
        }
        public void setCountdown_text(String countdown_text) {
            this.countdown_text = countdown_text;
        }
        public String getTrade_status_text() {
            return trade_status_text;
        }
        public void setTrade_status_text(String trade_status_text) {
            this.trade_status_text = trade_status_text;
        }
    }
    
    /**
     * Declared without static, unlike its sibling classes, so creating an instance requires an
     * enclosing BusTicketOrderDetailBean instance. All seventeen of its fields are strings.
     */
    public class TradInfoBean implements Serializable{
        private String ticket_pwd;
        private String dest;
        private String seat_number;
        private String gate_number;
        /**
         * full_price, price, total_price and take_ticket_fee are independent strings, and no
         * relation among them is enforced.
         */
        private String full_price;
        private String price;
        private String trade_numberk;
        private String on_station;
        private String start_station;
        /**
         * format_depart_time sits beside depart_date and depart_time but is not derived from them;
         * each is set on its own.
         */
        private String format_depart_time;
        private String train_number;
        private String total_price;
        private String depart_date;
        private String take_ticket_fee;
        private String depart_time;
        /**
         * free_children_num is a count stored as text, so a caller must parse it before comparing
         * or adding.
         */
        private String free_children_num;
        private String ticket_number;
        public String getFormat_depart_time() {
            return format_depart_time;
        }
        public void setFormat_depart_time(String format_depart_time) {
            this.format_depart_time = format_depart_time;
        }
        public String getFull_price() {
            return full_price;
        }
        public void setFull_price(String full_price) {
            this.full_price = full_price;
        }
        public String getTrade_numberk() {
            return trade_numberk;
        }
        public void setTrade_numberk(String trade_numberk) {
            this.trade_numberk = trade_numberk;
        }
        public String getTicket_number() {
            return ticket_number;
        }
        public void setTicket_number(String ticket_number) {
            this.ticket_number = ticket_number;
        }
        public String getTicket_pwd() {
            return ticket_pwd;
        }
        public void setTicket_pwd(String ticket_pwd) {
            this.ticket_pwd = ticket_pwd;
        }
        public String getOn_station() {
            return on_station;
        }
        public void setOn_station(String on_station) {
            this.on_station = on_station;
        }
        public String getStart_station() {
            return start_station;
        }
        public void setStart_station(String start_station) {
            this.start_station = start_station;
        }
        public String getTrain_number() {
            return train_number;
        }
        public void setTrain_number(String train_number) {
            this.train_number = train_number;
        }
        public String getDepart_date() {
            return depart_date;
        }
        public void setDepart_date(String depart_date) {
            this.depart_date = depart_date;
        }
        public String getDest() {
            return dest;
        }
        public void setDest(String dest) {
            this.dest = dest;
        }
        public String getDepart_time() {
            return depart_time;
        }
        public void setDepart_time(String depart_time) {
            this.depart_time = depart_time;
        }
        public String getSeat_number() {
            return seat_number;
        }
        public void setSeat_number(String seat_number) {
            this.seat_number = seat_number;
        }
        public String getPrice() {
            return price;
        }
        public void setPrice(String price) {
            this.price = price;
        }
        public String getGate_number() {
            return gate_number;
        }
        public void setGate_number(String gate_number) {
            this.gate_number = gate_number;
        }
        public String getTake_ticket_fee() {
            return take_ticket_fee;
        }
        public void setTake_ticket_fee(String take_ticket_fee) {
            this.take_ticket_fee = take_ticket_fee;
        }
        public String getFree_children_num() {
            return free_children_num;
        }
        public void setFree_children_num(String free_children_num) {
            this.free_children_num = free_children_num;
        }
        public String getTotal_price() {
            return total_price;
        }
        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }
    }
    
    /**
     * Wraps a single passenger list under the name extend. getExtend returns null until setExtend
     * is called, so callers should check for both null and an empty list.
     */
    public static class BusItemBean  implements Serializable{
        private ArrayList<BusTicketPassengerBean> extend;

        public ArrayList<BusTicketPassengerBean> getExtend() {
            return extend;
        }

        public void setExtend(ArrayList<BusTicketPassengerBean> extend) {
            this.extend = extend;
        }
    }
    
    /**
     * One payment option made of uniqueid, title and brief, all unchecked strings. Two options
     * with the same uniqueid are neither merged nor rejected here.
     */
    public static class BusOrderPayBean  implements Serializable{
        
        private String uniqueid;
        private String title;
        private String brief;
        public String getUniqueid() {
            return uniqueid;
        }
        public void setUniqueid(String uniqueid) {
            this.uniqueid = uniqueid;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getBrief() {
            return brief;
        }
        public void setBrief(String brief) {
            this.brief = brief;
        }
    }
    
}
