/*
 * Contract for supplying role, group and user maps from a connection.
 */
package com.obmerex.shuffle.org;

import java.util.Map;

public interface OrgIF {
   public Map getAllRoles(java.sql.Connection con);
   public Map getAllGroups(java.sql.Connection con);
   public Map getAllUsers(java.sql.Connection con);
}
