/*
 * Payment request data. The constructor is private, so code outside the class gets an instance
 * only through Builder. Builder creates one PayInfoVo and fills it field by field. paycanal and
 * sdk have no setters, so they keep their initial values.
 */
package com.xl.sdklibrary.vo;

@SuppressWarnings("all")
public class PayInfoVo {
    private String cporderid = "";
    private String serverid = "";
    private String charid = "";
    private String extinfo = "";
    private String money = "";
    /**
     * Neither this field nor sdk can be changed through PayInfoVo or Builder, because neither has
     * a setter.
     */
    private String paycanal = "android";
    private String sdk = "v3.0.6";
    private String goods_id = "";
    private String goods_name = "";

    private PayInfoVo() {
    }

    public String getCporderid() {

        return cporderid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getCharid() {
        return charid;
    }

    public void setCharid(String charid) {
        this.charid = charid;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPaycanal() {
        return paycanal;
    }

    public String getSdk() {
        return sdk;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * Each setter writes straight into the single wrapped instance and returns this for chaining.
     * Any field left unset keeps its "" default.
     */
    public static class Builder {
        private PayInfoVo payInfoVo = null;

        public Builder() {
            payInfoVo = new PayInfoVo();
        }

        public Builder setOrderId(String cporderid) {
            payInfoVo.setCporderid(cporderid);
            return this;
        }

        public Builder setServerId(String serverId) {
            payInfoVo.setServerid(serverId);
            return this;
        }

        /**
         * The role id goes into the charid field.
         */
        public Builder setRoleId(String roleId) {
            payInfoVo.setCharid(roleId);
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            payInfoVo.setExtinfo(extInfo);
            return this;
        }

        public Builder setMoney(String money) {
            payInfoVo.setMoney(money);
            return this;
        }

        public Builder setGoodsId(String id) {
            payInfoVo.setGoods_id(id);
            return this;
        }

        public Builder setGoodsName(String name) {
            payInfoVo.setGoods_name(name);
            return this;
        }

        /**
         * Returns the same object on every call rather than a copy. A later Builder call, or a
         * public setter used after build, changes the object that was already returned.
         */
        public PayInfoVo build() {
            return payInfoVo;
        }
    }
}
