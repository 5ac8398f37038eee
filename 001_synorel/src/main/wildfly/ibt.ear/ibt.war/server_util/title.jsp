<%@ page contentType="text/html; charset=ISO-8859-1" trimDirectiveWhitespaces="true" %>
<%-- The title frame of the server utilities (/data/index.jsp): each page shown in the frame beside it puts its own
     header here (parent.title.location.replace("server_util/title.jsp?header=iBT Server Utilities - ...")). --%>
<%
  String header = request.getParameter("header");
  if (header == null || header.trim().length() == 0) {
    header = "iBT Server Utilities";
  }
  header = header.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
%>
<html>
<head>
<title><%= header %></title>
</head>
<body topmargin='5' leftmargin='20' bgcolor='#DDDDDD'>
<font size='4'><b><%= header %></b></font>
</body>
</html>
