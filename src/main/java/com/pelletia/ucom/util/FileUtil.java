/*
 * Static helpers for local file-system work on top of java.io: creating, deleting, copying and
 * moving files and directories, wrapping files and streams in readers and writers, and turning a
 * file into a Base64 string or a Base64 string back into a file. Most operations come in a
 * path-string form and a File form that repeat the same steps. They report the outcome as a
 * boolean, giving false rather than throwing when the source is missing or the target already
 * exists. Copies stream through a 4 KB buffer, moves copy first and then delete the source, and
 * directory copy and delete recurse into subdirectories. Reader and writer methods hand back open
 * streams that the caller must close.
 */
package com.pelletia.ucom.util;

import com.pelletia.ucom.base.WMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

/**
 * 文件工具类
 */
public class FileUtil {

	public static final String SUFFIX = ".zip";

	/**
	 * <p>Title: 禁止实例化</p>
	 * <p>Description: UnsupportedOperationException</p>
	 */
	protected FileUtil() {
		// Throwing here keeps the class purely static; a subclass constructor that reaches this
		// one through super() fails as well.
		throw new UnsupportedOperationException();
	}

	/**
	 * <p>Title: 创建文件</p>
	 * <p>Description: </p>
	 * @param 文件路径（含文件名）
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean createFile(String fileName) throws IOException {
		boolean result = false;
		// 获取文件所在目录路径
		int separatorIndex = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
		// Cuts at whichever separator, backslash or slash, comes last, so "logs/a\b.txt" gives
		// "logs/a"; a bare name such as "b.txt" has index -1 and falls back to the current
		// directory ".".
		String directoryStr = separatorIndex >= 0 ? fileName.substring(0, separatorIndex) : ".";
		// 获取文件所在目录对象
		File directory = new File(directoryStr);
		// 判断目录是否存在，不存在则创建
		if (!directory.exists())
			directory.mkdirs();
		// 获取文件对象
		File file = new File(fileName);
		// 判断文件是否存在，不存在则创建
		// 创建成功则返回真值
		if (!file.exists() && file.createNewFile())
			result = true;
		// False covers both a file that already existed and a createNewFile that reported failure;
		// a parent directory that could not be made surfaces as the IOException from
		// createNewFile.
		return result;
	}
	
	/**
	 * <p>Title: 创建文件</p>
	 * <p>Description: </p>
	 * @param 文件对象
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean createFile(File file) throws IOException {
		// The directory comes from getParent, so the File's path must include a parent: for a bare
		// name such as new File("a.txt") getParent returns null.
		boolean result = false;
		// 获取文件所在目录路径
		String directoryStr = file.getParent();
		// 获取文件所在目录对象
		File directory = new File(directoryStr);
		// 判断目录是否存在，不存在则创建
		if (!directory.exists())
			directory.mkdirs();
		// 获取文件对象
		File newFile = new File(file.getAbsolutePath());
		// 判断文件是否存在，不存在则创建
		// 创建成功则返回真值
		if (!newFile.exists() && newFile.createNewFile())
			result = true;
		return result;
	}

	/**
	 * <p>Title: 删除文件</p>
	 * <p>Description:</p>
	 * @param 文件路径（含文件名）
	 * @return 操作结果
	 */
	public static boolean deleteFile(String fileName) {
		// File.delete removes a file or an empty directory; false means the path was absent or
		// could not be removed.
		boolean result = false;
		// 获取文件对象
		File file = new File(fileName);
		// 判断文件是否存在，存在的话将其删除
		// 删除成功则返回真值
		if (file.exists() && file.delete())
			result = true;
		return result;
	}
	
	/**
	 * <p>Title: 删除文件</p>
	 * <p>Description:</p>
	 * @param 文件对象
	 * @return 操作结果
	 */
	public static boolean deleteFile(File file) {
		boolean result = false;
		// 判断文件是否存在，存在的话将其删除
		// 删除成功则返回真值
		if (file.exists() && file.delete())
			result = true;
		return result;
	}

	/**
	 * <p>Title: 复制文件</p>
	 * <p>Description: </p>
	 * @param 文件路径（含文件名），目标目录对象，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean copyFile(String sourceFileName, File targetDirectory,
			boolean isCover) throws IOException {
		// The copy keeps the source's name inside targetDirectory; with isCover false an existing
		// file of that name leaves everything untouched and returns false, with true the
		// FileOutputStream truncates and overwrites it.
		boolean result = false;
		// 获取源文件对象
		File file = new File(sourceFileName);
		// 判断源文件是否存在，存在才进行操作
		if (file.exists()) {
			// 如果目标目录不存在则创建
			if (!targetDirectory.exists())
				targetDirectory.mkdirs();
			// 获取源文件文件名
			String fileName = file.getName();
			// 获取复制后的文件对象
			File copyFile = new File(targetDirectory.getAbsolutePath(), fileName);
			// 判断复制后的文件是否存在
			// 存在：覆盖，不存在：复制
			if (!copyFile.exists() || isCover) {
				byte[] buffer = new byte[1024 * 4];
				// 读取源文件
				try (FileOutputStream fos = new FileOutputStream(copyFile);
						FileInputStream fis = new FileInputStream(file)) {
					int hasRead = 0;
					// read returns the count it actually filled, so only buffer[0..hasRead) is
					// written and -1 marks the end; a 10,000-byte file takes reads of 4096, 4096
					// and 1808 bytes.
					while ((hasRead = fis.read(buffer)) != -1)
						// 复制
						fos.write(buffer, 0, hasRead);
				}
				// Reached only after both streams close without an exception; a failure during the
				// copy propagates as IOException instead of returning false.
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * <p>Title: 复制文件</p>
	 * <p>Description: </p>
	 * @param 源文件对象，目标目录对象，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException 
	 */
    public static boolean copyFile(File sourceFile, File targetDirectory,
            boolean isCover) throws IOException {
        boolean result = false;
        // 判断源文件是否存在且是一个文件，满足条件才进行操作
        if (sourceFile.exists() && sourceFile.isFile()) {
            // 如果目标目录不存在则创建
            if (!targetDirectory.exists())
                targetDirectory.mkdirs();
            // Scans the target's entries for the source's name; with isCover false a match returns
            // false before anything is written. The match is by name only, so a subdirectory with
            // that name also stops the copy.
            for (File f : targetDirectory.listFiles())
                if (f.getName().equals(sourceFile.getName()) && !isCover)
                    return result;
            String fileName = targetDirectory.getAbsolutePath() + "\\"
                    + sourceFile.getName();
            byte[] buffer = new byte[1024 * 4];
            // 读取源文件
            try (FileOutputStream fos = new FileOutputStream(fileName);
                    FileInputStream fis = new FileInputStream(sourceFile)) {
                int hasRead = 0;
                while ((hasRead = fis.read(buffer)) != -1)
                    // 复制
                    fos.write(buffer, 0, hasRead);
            }
            result = true;
        }
        return result;
    }

	/**
	 * <p>Title: 移动文件</p>
	 * <p>Description: </p>
	 * @param 文件路径（含文件名），目标目录对象，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException 
	 */
	public static boolean moveFile(String sourceFileName, File targetDirectory,
			boolean isCover) throws IOException {
		// The name is taken after the last backslash only, so "C:\in\a.txt" yields "a.txt".
		boolean result = false;
		// 获取源文件对象
		File file = new File(sourceFileName);
		// 判断源文件是否存在，满足存在才进行操作
		if (file.exists()) {
			// 如果目标目录不存在则创建
			if (!targetDirectory.exists())
				targetDirectory.mkdirs();
			// 获取文件名
			String fileName = sourceFileName.substring(sourceFileName.lastIndexOf('\\') + 1);
			// 获取复制后的文件对象
			File copyFile = new File(targetDirectory.getAbsolutePath() + "\\" + fileName);
			// 判断复制后的文件是否存在
			// 存在：覆盖，不存在：复制
			if (!copyFile.exists() || isCover) {
				// A move is a copy followed by deleting the source; if that delete fails, false is
				// returned and the file exists in both places.
				byte[] buffer = new byte[1024 * 4];
				// 读取源文件
				try (FileOutputStream fos = new FileOutputStream(copyFile);
						FileInputStream fis = new FileInputStream(file)) {
					int hasRead = 0;
					while ((hasRead = fis.read(buffer)) != -1)
						// 移动
						fos.write(buffer, 0, hasRead);
				}
				// 如果删除成功，则移动成功
				if (file.delete())
					result = true;
			}
		}
		return result;
	}

	/**
	 * <p>Title: 移动文件</p>
	 * <p>Description: </p>
	 * @param 源文件，目标目录，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean moveFile(File sourceFile, File targetDirectory, boolean isCover) throws IOException {
		// Unlike the String overload, a source that is a directory is rejected here, and the
		// target is created whenever it is not a directory.
		boolean result = false;
		// 判断源文件是否存在，满足存在才进行操作
		if (sourceFile.exists() && sourceFile.isFile()) {
			// 如果目标目录不存在则创建
			if (!targetDirectory.isDirectory())
				targetDirectory.mkdirs();
			for (File f : targetDirectory.listFiles())
				if (f.getName().equals(sourceFile.getName()) && !isCover)
					return result;
			String fileName = targetDirectory.getAbsolutePath() + "\\"
					+ sourceFile.getName();
			byte[] buffer = new byte[1024 * 4];
			// 读取源文件
			try (FileOutputStream fos = new FileOutputStream(fileName);
					FileInputStream fis = new FileInputStream(sourceFile)) {
				int hasRead = 0;
				while ((hasRead = fis.read(buffer)) != -1)
					// 移动
					fos.write(buffer, 0, hasRead);
			}
			// The source is deleted only after the try block has closed both streams, so the new
			// copy is complete before the original goes.
			if (sourceFile.delete())
				result = true;
		}
		return result;
	}

	/**
	 * <p>Title: 创建目录</p>
	 * <p>Description: </p>
	 * @param 目录路径
	 * @return 操作结果
	 */
	public static boolean createDirectory(String directoryName) {
		// mkdirs also builds every missing parent, so "a/b/c" can create three levels; a path that
		// already exists, as file or directory, returns false.
		boolean result = false;
		// 获取目录对象
		File file = new File(directoryName);
		// 判断目录是否存在，不存在则创建
		// 创建成功则返回真值
		if (!file.exists() && file.mkdirs())
			result = true;
		return result;
	}
	
	/**
	 * <p>Title: 创建目录</p>
	 * <p>Description: </p>
	 * @param 目录对象
	 * @return 操作结果
	 */
	public static boolean createDirectory(File directory) {
		boolean result = false;
		// 判断目录是否存在，不存在则创建
		// 创建成功则返回真值
		if (!directory.exists() && directory.mkdirs())
			result = true;
		return result;
	}

	/**
	 * <p>Title: 删除目录</p>
	 * <p>Description: </p>
	 * @param 目录路径
	 * @return 操作结果
	 */
	public static boolean deleteDirectory(String directoryName) {
		// Depth-first: contents are emptied before the directory itself, because delete only
		// removes empty directories. Each child's delete result is ignored; the return value says
		// only whether this top-level directory was removed, which fails if any child survived.
		boolean result = false;
		// 获取目录对象
		File directory = new File(directoryName);
		// 判断目录是否存在，存在则删除
		if (directory.isDirectory() && directory.exists()) {
			for (File file : directory.listFiles()) {
				// 如果为文件夹则递归删除
				if (file.isFile())
					file.delete();
				// Subdirectories recurse through this String overload with their absolute path.
				if (file.isDirectory())
					deleteDirectory(file.getAbsolutePath());
			}
			// 删除当前文件夹
			if (directory.delete())
				result = true;
		}
		return result;
	}
	
	/**
	 * <p>Title: 删除目录</p>
	 * <p>Description: </p>
	 * @param 目录对象
	 * @return 操作结果
	 */
	public static boolean deleteDirectory(File directory) {
		// Same walk as the String overload, and its recursion also goes through the String form.
		boolean result = false;
		// 判断目录是否存在，存在则删除
		if (directory.isDirectory() && directory.exists()) {
			for (File file : directory.listFiles()) {
				// 如果为文件夹则递归删除
				if (file.isFile())
					file.delete();
				if (file.isDirectory())
					deleteDirectory(file.getAbsolutePath());
			}
			// 删除当前文件夹
			if (directory.delete())
				result = true;
		}
		return result;
	}

	/**
	 * <p>Title: 读取文件</p>
	 * <p>Description: </p>
	 * @param 文件路径（含文件名）
	 * @return 文件读取流
	 * @throws FileNotFoundException
	 */
	public static BufferedReader readFile(String fileName)
			throws FileNotFoundException {
		// The returned reader is open and belongs to the caller, who must close it; FileReader
		// decodes with the platform default charset, so inputStreamToReader is the route for an
		// explicit encoding.
		BufferedReader reader = null;
		// 获取要读取的文件对象
		File file = new File(fileName);
		// 判断文件是否存在，不存在则抛出异常
		if (!file.exists())
			throw new FileNotFoundException();
		// 文件对象作为数据源创建文件读取流
		FileReader fr = new FileReader(file);
		// 将文件读取流缓存至流中
		reader = new BufferedReader(fr);
		return reader;
	}
	
	/**
	 * <p>Title: 读取文件</p>
	 * <p>Description: </p>
	 * @param 文件对象
	 * @return 文件读取流
	 * @throws FileNotFoundException
	 */
	public static BufferedReader readFile(File file)
	throws FileNotFoundException {
		BufferedReader reader = null;
		// 判断文件是否存在，不存在则抛出异常
		if (!file.exists())
			throw new FileNotFoundException();
		// 文件对象作为数据源创建文件读取流
		FileReader fr = new FileReader(file);
		// 将文件读取流缓存至流中
		reader = new BufferedReader(fr);
		return reader;
	}

	/**
	 * <p>Title: 写入文件</p>
	 * <p>Description: 非追加模式会覆盖原有内容</p>
	 * @param fileName
	 * @return 文件写入流
	 * @throws FileNotFoundException
	 */
	public static PrintWriter writeFile(String fileName, boolean isAppend) throws FileNotFoundException {
		// Unlike createFile, this requires the file to exist and throws FileNotFoundException
		// otherwise. isAppend true writes after existing content, false truncates it. The
		// PrintWriter has no auto-flush and uses the platform default charset, so text reaches the
		// file only after the caller flushes or closes it.
		PrintWriter writer = null;
		// 获取要写入的文件对象
		File file = new File(fileName);
		// 判断文件是否存在，不存在则抛出异常
		if (!file.exists())
			throw new FileNotFoundException();
		// 文件对象作为数据源生成文件输出流
		FileOutputStream fos = new FileOutputStream(file, isAppend);
		// 将文件输出流缓存至流中
		writer = new PrintWriter(fos);
		return writer;
	}
	
	/**
	 * <p>Title: 写入文件</p>
	 * <p>Description: 非追加模式会覆盖原有内容</p>
	 * @param file
	 * @return 文件写入流
	 * @throws FileNotFoundException
	 */
	public static PrintWriter writeFile(File file, boolean isAppend) throws FileNotFoundException {
		PrintWriter writer = null;
		// 判断文件是否存在，不存在则抛出异常
		if (!file.exists())
			throw new FileNotFoundException();
		// 文件对象作为数据源生成文件输出流
		FileOutputStream fos = new FileOutputStream(file, isAppend);
		// 将文件输出流缓存至流中
		writer = new PrintWriter(fos);
		return writer;
	}

	/**
	 * <p>Title: 输出至流</p>
	 * <p>Description: 输出流缓存之后转化为打印流</p>
	 * @param 输出流，编码格式
	 * @return 带格式的打印流
	 * @throws UnsupportedEncodingException
	 */
	public static PrintWriter outputStreamToWriter(OutputStream stream,
			String encoding) throws UnsupportedEncodingException {
		// encoding is a charset name such as "UTF-8"; an unknown name throws
		// UnsupportedEncodingException. Closing the returned writer also closes stream.
		PrintWriter writer = null;
		// 输出流转换至输出流读取器
		OutputStreamWriter osw = new OutputStreamWriter(stream, encoding);
		// 缓存输出流读取器至流中
		writer = new PrintWriter(osw);
		return writer;
	}

	/**
	 * <p>Title: 输入流转换</p>
	 * <p>Description:输入流缓存至输入流读取器之后转化为缓存流  </p>
	 * @param 输入流，编码格式
	 * @return 缓存输出流
	 * @throws UnsupportedEncodingException
	 */
	public static BufferedReader inputStreamToReader(InputStream stream,
			String encoding) throws UnsupportedEncodingException {
		// Same wrapping on the input side: the encoding name picks the decoder, and closing the
		// reader closes stream.
		BufferedReader reader = null;
		// 输入流转换至输入流读取器
		InputStreamReader isr = new InputStreamReader(stream, encoding);
		// 缓存输入流读取器至流中
		reader = new BufferedReader(isr);
		return reader;
	}

	/**
	 * <p>Title: 复制文件夹</p>
	 * <p>Description: </p>
	 * @param 源目录路径，目标目录路径，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean copyDirectory(String sourceDirectory,
			String targetDirectory, boolean isCover) throws IOException {
		// Only identical spellings are treated as the same path; "a" and "./a" differ and the copy
		// proceeds.
		boolean result = false;
		// 源路径与目标路径一致则直接返回未操作
		if (sourceDirectory.equals(targetDirectory))
			return result;
		// 获取源目录对象
		File sourceDir = new File(sourceDirectory);
		// 判断源目录是否存在且是一个目录，满足条件才进行操作
		if (sourceDir.exists() && sourceDir.isDirectory()) {
			// 判断目标目录是否存在
			// 存在的话判断目标目录下是否存在源目录文件名一致的文件夹
			// 文件名重复时判断是否覆盖
			// 不存在则创建目标目录
			File targetDir = new File(targetDirectory);
			// The copy lands at targetDirectory/<source name>, not in targetDirectory itself:
			// copying "C:\src\data" into "C:\out" creates "C:\out\data".
			if (targetDir.exists()) {
				boolean sameNameExists = false;
				// With isCover false, an existing subdirectory of the same name ends the call with
				// false before anything is created; with isCover true the existing folder is
				// reused.
				for (File tempFile : targetDir.listFiles()) {
					if (tempFile.isDirectory()
							&& tempFile.getName().equals(sourceDir.getName())
							&& !isCover)
						sameNameExists = true;
					if (sameNameExists)
						return result;
				}
			} else
				targetDir.mkdirs();
			// 生成目标目录下的文件夹
			File newDirectory = new File(targetDir.getAbsolutePath() + "\\"
					+ sourceDir.getName());
			if (!newDirectory.exists())
				newDirectory.mkdirs();
			// One buffer serves every file at this level; each recursive call allocates its own.
			byte[] buffer = new byte[1024 * 4];
			// 获取源目录下的所有文件列表
			for (File file : sourceDir.listFiles()) {
				// 源目录下为文件时开启读取输出
				if (file.isFile()) {
					// FileOutputStream truncates, so a same-named file already in the new folder
					// is replaced whatever isCover says.
					try (FileInputStream fis = new FileInputStream(file);
							FileOutputStream fos = new FileOutputStream(newDirectory
									+ "\\" + file.getName())) {
						int hasRead = 0;
						while ((hasRead = fis.read(buffer)) != -1)
							fos.write(buffer, 0, hasRead);
					}
				}
				// 源目录下为文件夹时递归
				if (file.isDirectory())
					copyDirectory(file.getAbsolutePath(),
							newDirectory.getAbsolutePath(), isCover);
			}
			// Results of nested calls are ignored; true means this level's files were written
			// without an exception. Each nested call targets newDirectory, so every source
			// subdirectory is recreated under it by name.
			result = true;
		}
		return result;
	}
	
	/**
	 * <p>Title: 复制文件夹</p>
	 * <p>Description: </p>
	 * @param 源目录对象，目标目录对象，是否覆盖（复制的文件名重复时）
	 * @return 操作结果
	 * @throws IOException
	 */
	public static boolean copyDirectory(File sourceDir, File targetDir, boolean isCover)
			throws IOException {
		// Same steps as the String overload without the equal-path check; subdirectories recurse
		// through the String overload.
		boolean result = false;
		// 判断源目录是否存在且是一个目录，满足条件才进行操作
		if (sourceDir.exists() && sourceDir.isDirectory()) {
			// 判断目标目录是否存在
			// 存在的话判断目标目录下是否存在源目录文件名一致的文件夹
			// 文件名重复时判断是否覆盖
			if (targetDir.exists()) {
				boolean sameNameExists = false;
				for (File tempFile : targetDir.listFiles()) {
					if (tempFile.isDirectory()
							&& tempFile.getName().equals(sourceDir.getName())
							&& !isCover)
						sameNameExists = true;
					if (sameNameExists)
						return result;
				}
			} else
				targetDir.mkdirs();
			// 生成目标目录下的文件夹
			File newDirectory = new File(targetDir.getAbsolutePath() + "\\"
					+ sourceDir.getName());
			if (!newDirectory.exists())
				newDirectory.mkdirs();
			byte[] buffer = new byte[1024 * 4];
			// 获取源目录下的所有文件列表
			for (File file : sourceDir.listFiles()) {
				// 源目录下为文件时开启读取输出
				if (file.isFile()) {
					try (FileInputStream fis = new FileInputStream(file);
							FileOutputStream fos = new FileOutputStream(newDirectory
									+ "\\" + file.getName())) {
						int hasRead = 0;
						while ((hasRead = fis.read(buffer)) != -1)
							fos.write(buffer, 0, hasRead);
					}
				}
				// 源目录下为文件夹时递归
				if (file.isDirectory())
					copyDirectory(file.getAbsolutePath(),
							newDirectory.getAbsolutePath(), isCover);
			}
			result = true;
		}
		return result;
	}

	/**
	 * <p>Title: </p>
	 * <p>Description: 将文件转换为Base64并删除文件</p>
	 * @param  文件
	 * @return  转换后的Base64
	 */
	public static String reduceFileToBuffer(File file)
			throws FileNotFoundException, IOException {
		// The whole file is read into memory and Base64-encoded, and the finally block deletes the
		// file whenever it still exists, on success or after any exception.
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Reading into a non-empty buffer returns at least one byte or -1, so the loop still
			// ends at end of file.
			while ((count = fis.read(buffer)) >= 0) {
				bos.write(buffer, 0, count);
			}
			// Content is held twice, as bytes and as encoded text; each 3-byte group becomes 4
			// characters, so 3,000 bytes give 4,000 characters.
			String mint = new String(Base64.encode(bos
					.toByteArray()));
			// The string is computed before finally runs, so it survives the file's deletion.
			return mint; // 返回base64
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				// Deletion comes after both streams are closed; its result is not checked.
				if (file.exists()) {
					file.delete(); // 删除文件
				}
			} catch (IOException ex) {
				throw ex;
			}
		}
	}

	/**
	 * <p>Title: </p>
	 * <p>Description: 将Base64转换为文件并保存在指定目录</p>
	 * @param  base64,映射名字,文件名
	 * @return 转换后的文件
	 */
	public static File reduceBufferToFile(String base64, String pathKey,
			String fileName) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;
		File file = null;
		// A null or empty base64 skips all work, and the method returns null.
		if (base64 != null && !"".equals(base64)) {
			try {
				// The destination directory is the value stored under pathKey in the map loaded
				// from upload.properties.
				WMap propertyMap = PropertyService.loadProperties("upload.properties");
				String filePath = propertyMap.getString(pathKey);
				// The MIME decoder ignores line breaks and other characters outside the Base64
				// alphabet, so wrapped input decodes; malformed input throws
				// IllegalArgumentException, which is not caught here.
				java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
				byte[] buffer = decoder.decode(base64);
				File destDir = new File(filePath);
				if (!destDir.exists())
					destDir.mkdirs();
				file = new File(destDir, File.separator + fileName);
				// Canonical paths resolve ".." and links; the trailing separator keeps a sibling
				// such as "/up/data2" from passing as inside "/up/data".
				String basePath = new File(destDir, File.separator).getCanonicalPath();
				if (!basePath.endsWith(File.separator))
					basePath = basePath + File.separator;
				// A fileName such as "../x.txt" resolves outside basePath, so IOException is
				// thrown before anything is created or written.
				if (!file.getCanonicalPath().startsWith(basePath))
					throw new IOException("文件路径不在上传目录内: " + fileName);
				// createNewFile returns false for an existing file, and the FileOutputStream below
				// then overwrites it.
				file.createNewFile();
				fos = new FileOutputStream(file);
				fos.write(buffer);
			} catch (FileNotFoundException ex) {
				throw ex;
			} catch (IOException ex) {
				throw ex;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException ex) {
					throw ex;
				}
			}
		}
		// Null when base64 was null or empty, otherwise the file just written.
		return file;
	}

}
