<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="org.apache.commons.lang.StringEscapeUtils, com.branevel.examine.domain.lic.ConcurrentUsersValidator" %><%
    // Messages for the query parameters Spring Security and LicenseValidatorFilterBean redirect with.
    String message = null;
    if (request.getParameter("login_error") != null) {
        message = "Invalid user name or password.";
    } else if (request.getParameter("user_limit_error") != null) {
        message = ConcurrentUsersValidator.USER_LIMIT_ERROR;
    } else if (request.getParameter("err") != null) {
        message = request.getParameter("err");
    } else if (request.getParameter("expired") != null) {
        message = "Your session has ended because you logged in again elsewhere.";
    }
    boolean loggedOut = request.getParameter("logout") != null;
    String ctx = request.getContextPath();
%><!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>Examine - Login</title>
    <style type="text/css">
        body { font-family: Arial, Helvetica, sans-serif; font-size: 13px; background: #f0f0f0; }
        .box { width: 320px; margin: 80px auto; padding: 20px 24px; background: #fff; border: 1px solid #ccc; }
        .box h1 { font-size: 18px; margin: 0 0 16px 0; }
        .box label { display: block; margin-top: 10px; }
        .box input[type=text], .box input[type=password] { width: 100%; box-sizing: border-box; padding: 4px; }
        .box input[type=submit] { margin-top: 16px; }
        .error { color: #b00; margin-bottom: 10px; }
        .info { color: #060; margin-bottom: 10px; }
    </style>
</head>
<body>
<div class="box">
    <h1>Examine</h1>
    <% if (message != null) { %>
    <div class="error" id="login-message"><%= StringEscapeUtils.escapeHtml(message) %></div>
    <% } else if (loggedOut) { %>
    <div class="info" id="login-message">You have been logged out.</div>
    <% } %>
    <form method="post" action="<%= ctx %>/j_spring_security_check">
        <label for="j_username">User name</label>
        <input type="text" id="j_username" name="j_username" autofocus>
        <label for="j_password">Password</label>
        <input type="password" id="j_password" name="j_password">
        <input type="submit" value="Log in">
    </form>
</div>
</body>
</html>
