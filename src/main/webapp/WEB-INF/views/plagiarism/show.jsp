<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Plagiarism result</title></head>
<body>
<h1>Plagiarism result</h1>
<pre id="result"></pre>
<script>
fetch("${pageContext.request.contextPath}/plagiarism/check_plagiarism_test", {method: "POST"})
	.then(function (response) { return response.json(); })
	.then(function (json) { document.getElementById("result").textContent = JSON.stringify(json, null, 2); });
</script>
</body>
</html>
