<%@ page contentType="text/html; charset=ISO-8859-1" trimDirectiveWhitespaces="true" %>
<%-- Note form allocation (NoteFormAllocationServlet): the scheduled appointments of a note package in an admin date
     range (status), the same as CSV (download) with a column for the form code to allocate, and the upload of that CSV.
     The servlet comes back here after an upload, with its message in the session (Errormsg). --%>
<%
  Object message = session.getAttribute("Errormsg");
  String messageText = message == null ? "" : message.toString().replace("&", "&amp;").replace("<", "&lt;");
%>
<html>
<head>
<title>Note Form Allocation</title>
<script>
function query(searchType) {
  return '../NoteFormAllocationServlet?searchType=' + searchType + '&version=' + nfa.version.value
    + '&admin_start_date=' + encodeURIComponent(nfa.admin_start_date.value)
    + '&admin_end_date=' + encodeURIComponent(nfa.admin_end_date.value);
}
function load(url, done) {
  var request = new XMLHttpRequest();
  request.onload = function() { done(request.responseText); };
  request.open('GET', url);
  request.send();
}
function getPackages() {
  load(query('packages') + '&packageCode=' + encodeURIComponent(nfa.packageCode.value), function(text) {
    nfa.packagecode.length = 0;
    JSON.parse(text).forEach(function(pkgId) { nfa.packagecode.add(new Option(pkgId, pkgId)); });
    getForms();
  });
}
function getForms() {
  load('../NoteFormAllocationServlet?searchType=getform&packageCode=' + encodeURIComponent(nfa.packagecode.value),
    function(text) { document.getElementById('forms').innerHTML = text; });
}
function getStatus() {
  load(query('status') + '&packagecode=' + encodeURIComponent(nfa.packagecode.value),
    function(text) { document.getElementById('status').innerHTML = text; });
}
function download() {
  window.location = query('download') + '&packagecode=' + encodeURIComponent(nfa.packagecode.value);
}
</script>
</head>
<body topmargin='10' leftmargin='20'>
<h3>Note Form Allocation</h3>
<form name='nfa' onSubmit='return false'>
<input type='hidden' name='version' value='<%= org.synorel.ibt.delivery.server.utility.ServerProperties.getSystemVersion() %>'>
<table border='0'>
<tr>
<td bgcolor='#DDDDDD'><font size='2'>Admin Date (mm/dd/yyyy)</font></td>
<td><input type='text' name='admin_start_date' size='10'> to <input type='text' name='admin_end_date' size='10'></td>
</tr>
<tr>
<td bgcolor='#DDDDDD'><font size='2'>Package Prefix</font></td>
<td><input type='text' name='packageCode' size='3'> <font size='2'>(blank: the note packages)</font>
<input type='button' value='Get Packages' onClick='getPackages()'></td>
</tr>
<tr>
<td bgcolor='#DDDDDD'><font size='2'>Package</font></td>
<td><select name='packagecode' onChange='getForms()'></select>
<input type='button' value='Status' onClick='getStatus()'> <input type='button' value='Download' onClick='download()'></td>
</tr>
<tr>
<td bgcolor='#DDDDDD' valign='top'><font size='2'>Form Codes</font></td>
<td><font size='2'><ul id='forms'></ul></font></td>
</tr>
</table>
</form>
<form method='post' enctype='multipart/form-data' action='../NoteFormAllocationServlet?searchType=uploadfile'>
<font size='2'>Form allocation file (the downloaded CSV, form codes filled in):</font>
<input type='file' name='file'> <input type='submit' value='Upload'>
</form>
<p><b><%= messageText %></b></p>
<div id='status'></div>
</body>
</html>
