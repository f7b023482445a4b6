/*
 * Game role data built through the nested Builder, since the constructor is private. Builder
 * creates one RoleInfoVo, and each of its setters writes a single field into it and returns this.
 * All values are strings with no format check. rolePower and roleLevel default to "-1"; every
 * other field defaults to "".
 */
package com.xl.sdklibrary.vo;

@SuppressWarnings("all")
public class RoleInfoVo {
    /**
     * 角色名称
     */
    private String roleName = "";
    /**
     * 角色id
     */
    private String roleId = "";
    /**
     * 角色战力值
     */
    private String rolePower = "-1";
    /**
     * 角色等级
     */
    private String roleLevel = "-1";
    /**
     * 服务器id
     */
    private String serverId = "";
    /**
     * 服务器名称
     */
    private String serverName = "";
    /**
     * 角色充值金额
     */
    private String roleRechargeAmount = "";
    /**
     * 角色所处阶段
     */
    private String roleStage = "";


    /**
     * Private, so Builder is the only way for outside code to create an instance.
     */
    private RoleInfoVo() {
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRolePower() {
        return rolePower;
    }

    /**
     * Stores any string as given, including null, which replaces the "-1" default.
     */
    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleRechargeAmount() {
        return roleRechargeAmount;
    }

    public void setRoleRechargeAmount(String roleRechargeAmount) {
        this.roleRechargeAmount = roleRechargeAmount;
    }

    public String getRoleStage() {
        return roleStage;
    }

    public void setRoleStage(String roleStage) {
        this.roleStage = roleStage;
    }

    /**
     * Builder fields are independent and can be set in any order. A field whose setter is never
     * called keeps its default.
     */
    public static class Builder {
        private RoleInfoVo roleInfoVo = null;

        public Builder() {
            roleInfoVo = new RoleInfoVo();
        }

        public Builder setRoleName(String roleName) {
            if (roleInfoVo != null) {
                roleInfoVo.setRoleName(roleName);
            }
            return this;
        }

        public Builder setRoleId(String roleId) {
            if (roleInfoVo != null) {
                roleInfoVo.setRoleId(roleId);
            }
            return this;
        }

        /**
         * If this is never called, the value stays "-1" rather than "".
         */
        public Builder setRolePower(String rolePower) {
            if (roleInfoVo != null) {
                roleInfoVo.setRolePower(rolePower);
            }
            return this;
        }

        /**
         * Like rolePower, an unset level stays "-1".
         */
        public Builder setRoleLevel(String roleLevel) {
            if (roleInfoVo != null) {
                roleInfoVo.setRoleLevel(roleLevel);
            }
            return this;
        }

        public Builder setServerId(String serverId) {
            if (roleInfoVo != null) {
                roleInfoVo.setServerId(serverId);
            }
            return this;
        }

        public Builder setServerName(String serverName) {
            if (roleInfoVo != null) {
                roleInfoVo.setServerName(serverName);
            }
            return this;
        }

        /**
         * The amount is kept as the caller's string; nothing here parses or checks it.
         */
        public Builder setRoleRechargeAmount(String roleRechargeAmount) {
            if (roleInfoVo != null) {
                roleInfoVo.setRoleRechargeAmount(roleRechargeAmount);
            }
            return this;
        }

        public Builder setRoleStage(String roleStage) {
            if (roleInfoVo != null) {
                roleInfoVo.setRoleStage(roleStage);
            }
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build still change the
         * built object.
         */
        public RoleInfoVo build() {
            return roleInfoVo;
        }
    }
}
