<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Plagiarism API test</title></head>
<body>
<h1>POST api/plagiarism/v2</h1>
<form method="post" action="${pageContext.request.contextPath}/api/plagiarism/v2" enctype="multipart/form-data">
	<p>File (PDF, DOC, DOCX): <input type="file" name="file"></p>
	<p>Threshold: <input type="text" name="threshold" value="60"></p>
	<p>Number of candidates: <input type="text" name="nCandidates" value="20"></p>
	<p>Return URL: <input type="text" name="returnUrl"></p>
	<p>Vietnamese against English sources: <select name="vi2en"><option>false</option><option>true</option></select></p>
	<p>Check references: <select name="checkReferences"><option>true</option><option>false</option></select></p>
	<p>University id: <input type="text" name="universityId" value="0"></p>
	<p>Student name: <input type="text" name="studentName"></p>
	<p>Account name: <input type="text" name="accountName"></p>
	<p>Student number: <input type="text" name="studentNumber"></p>
	<p>User email: <input type="text" name="userEmail"></p>
	<p>Program: <input type="text" name="program"></p>
	<p>Title: <input type="text" name="title"></p>
	<p>Given keywords (comma-separated): <input type="text" name="givenKeywords"></p>
	<p>Extract document keywords: <select name="extractDocumentKeywords"><option>true</option><option>false</option></select></p>
	<p><input type="submit" value="Check"></p>
</form>
</body>
</html>
