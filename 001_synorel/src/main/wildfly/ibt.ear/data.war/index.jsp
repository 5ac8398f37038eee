<%@ page contentType="text/html; charset=ISO-8859-1" trimDirectiveWhitespaces="true" %>
<%-- The server utilities of this server (http://<instance>/data, the "Master Server" link of PackageMasterListServlet;
     index.jsp?page=<page>, the instance links of CacheSynchStatusServlet): the title frame and the named page of /ibt
     (by default the cache synchronization status of this server as a master). --%>
<%
  String pageName = request.getParameter("page");
  if (pageName == null || !pageName.matches("[A-Za-z]+")) {
    pageName = "CacheSynchStatusServlet";
  }
%>
<html>
<head>
<title>iBT Server Utilities</title>
</head>
<frameset rows='40,*' border='0'>
  <frame name='title' src='/ibt/server_util/title.jsp?header=iBT+Server+Utilities' scrolling='no'>
  <frame name='main' src='/ibt/<%= pageName %>'>
</frameset>
</html>
