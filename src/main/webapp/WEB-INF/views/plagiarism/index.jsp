<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Plagiarism check</title></head>
<body>
<h1>Plagiarism check</h1>
<form method="post" action="${pageContext.request.contextPath}/plagiarism" enctype="multipart/form-data">
	<p>Document: <input type="file" name="suspicious"></p>
	<p>Threshold: <input type="text" name="threshold" value="60"></p>
	<p>Number of candidates: <input type="text" name="nCandidates" value="20"></p>
	<p><input type="submit" value="Check"></p>
</form>
</body>
</html>
