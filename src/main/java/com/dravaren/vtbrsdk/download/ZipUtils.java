/*
 * Extracts zip archives into a directory, either one entry at a time from a ZipInputStream or
 * concurrently from a ZipFile on a two-thread pool, reporting percentage progress through a
 * callback. Entry names pass through resolveEntry, which rejects any name whose canonical path
 * falls outside the output directory. Progress is measured against the sum of the entries'
 * uncompressed sizes. The concurrent path keeps its per-call state in instance fields, adds up
 * extracted bytes under a static lock and waits on a latch created with one count per entry.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.vtbrsdk.download.listener.ZipProgressCallback;
import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	private final static String TAG = ZipUtils.class.getSimpleName();
	/**
	 * This field, together with latch, totalsize, sumsize, listen and num, is reset at the start
	 * of each public multi-thread call, so it holds one call's state.
	 */
	private List<ZipEntry> entries = new ArrayList<ZipEntry>();
	private CountDownLatch latch;
	public static int threadCount = 0;
	private long totalsize=0;
	private long sumsize=0;
	public int fileCounts = 0;
	/**
	 * Being static, it is shared by every instance, and it serializes the byte total and the
	 * progress callback.
	 */
	static Lock lock = new ReentrantLock();//可重入独占锁
	/**
	 * Cleared by any task error or submission failure and checked only after every task has
	 * finished.
	 */
	private boolean listen = true;//解压是否正常的标记
	private int num=0;

	//单线程解压 解压路径，必须没有斜杠
	public static void unzipSingleThread(String zipFileString, String outPathString, ZipProgressCallback zipProgressCallback) throws IOException{
		// Progress is cumulative across all entries: with a 2 MB total, 1 MB read reports 50; if
		// getZipTrueSize returns 0, the division throws ArithmeticException on the first read.
		ZipInputStream inZip = null;
		FileInputStream fis = null;
		FileOutputStream out = null;
		long sumLength = 0;
		long ziplength = getZipTrueSize(zipFileString);
		try {
			fis = new FileInputStream(zipFileString);
			inZip = new ZipInputStream(fis);
			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null){
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					//获取部件的文件夹名
					szName = szName.substring(0, szName.length() - 1);
					// An escaping name throws ZipException here and ends the extraction; files
					// already written stay on disk.
					File folder = resolveEntry(outPathString, szName);
					folder.mkdirs();
				}else {
					File file = resolveEntry(outPathString, szName);
					file.getParentFile().mkdirs();
					file.createNewFile();
					// 获取文件的输出流
					out = new FileOutputStream(file);
					int len;
					byte[] buffer = new byte[1024];
					// 读取（字节）字节到缓冲区
					while ((len = inZip.read(buffer)) != -1){
						sumLength = sumLength + len;
						int pro = (int)(sumLength*100/ziplength);
						if(zipProgressCallback!=null){
							zipProgressCallback.progressUpdate(pro);
						}
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}
			}
		} catch (ZipException ex) {
			throw ex;
		}catch (IOException e) {
			throw e;
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (inZip != null) {
					inZip.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With output "/data/out", the name "../x" resolves to "/data/x", which fails the prefix test
	 * and throws ZipException; "" or "." resolve to the base itself and are accepted.
	 */
	private static File resolveEntry(String outputDirectory, String name) throws IOException {
		String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
		File target = new File(outputDirectory + File.separator + name);
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/outside" from passing as if it
		// were inside "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new ZipException("Entry is outside of the target dir: " + name);
		}
		return target;
	}

	/**
	 * ZipEntry.getSize returns -1 for an unknown size, and such values enter the sum; if opening
	 * or reading fails, the trace is printed and whatever was summed so far is returned.
	 */
	public static long getZipTrueSize(String filepath) {
		long size = 0;
		try {
			ZipFile f = new ZipFile(filepath);
			Enumeration<?> en = f.entries();
			while (en.hasMoreElements()) {
				size += ((ZipEntry) en.nextElement()).getSize();
			}
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	//多线程解压
	public void unzipMultiThread(String fileName, String outputDirectory,ZipProgressCallback zipProgressCallback) throws IOException {
		// A first pass checks every entry name, creates the directories and totals the sizes
		// before any file data is written, so a single escaping name aborts the call, closing the
		// archive, before extraction starts.
		entries.clear();
		listen = true;
		num = 0;
		totalsize = 0;
		sumsize = 0;
		File desDir = new File(outputDirectory);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zipFile = new ZipFile(fileName);
		for (@SuppressWarnings("unchecked")Enumeration<ZipEntry> entryEnumeration = (Enumeration<ZipEntry>) zipFile.entries(); entryEnumeration.hasMoreElements();) {
			ZipEntry entry = entryEnumeration.nextElement();
			try {
				resolveEntry(outputDirectory, entry.getName());
			} catch (IOException e) {
				zipFile.close();
				throw e;
			}
			totalsize = totalsize + entry.getSize();
			if(entry.isDirectory()) {
				String fileName1 = entry.getName().substring(0, entry.getName().length() - 1);
				File directory;
				try {
					directory = resolveEntry(outputDirectory, fileName1);
				} catch (IOException e) {
					zipFile.close();
					throw e;
				}
				directory.mkdir();
			}
			String path = "";
			// For "a/b/c.txt", the split gives [a, b, c.txt], and the loop creates "a/" and then
			// "a/b/", skipping the last part.
			if (entry.getName().length() > 0) {
				String[] temp = entry.getName().split("/");
				for (int i = 0; i < temp.length; i++) {
					if(i != temp.length -1) {
						path = path + temp[i] + "/";
						File file;
						try {
							file = resolveEntry(outputDirectory, path);
						} catch (IOException e) {
							zipFile.close();
							throw e;
						}
						if(!file.exists())
							file.mkdir();

					}
				}
			}
			entries.add(entry);
		}
		// Directory entries are counted too, because every entry in the list is submitted as a
		// task.
		latch = new CountDownLatch(entries.size());
		unzipMultiThread(zipFile, outputDirectory,zipProgressCallback);
		if (!listen) {
			throw new IOException("unzip failed: " + fileName);
		}
	}

	//解压文件 多线程，zipFile是压缩包，outputDirectory是输出路径，zipProgressCallback是解压进度回调
	private void unzipMultiThread(ZipFile zipFile, String outputDirectory,ZipProgressCallback zipProgressCallback) {
		// Uses two threads and a queue of three; once both are busy and the queue is full,
		// CallerRunsPolicy makes the submitting thread extract the entry itself, so submission is
		// never rejected but can block for a whole entry.
		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(3);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.HOURS, queue, new ThreadPoolExecutor.CallerRunsPolicy());
		for(int i=0; i < entries.size(); i++) {
			ZipEntry zipEntry = entries.get(i);
			try {
				MultiThreadEntry mte = new MultiThreadEntry(latch,zipFile, zipEntry, outputDirectory,new UnzipCallBack() {
					@Override
					public void getUnzipSize(long count) {
						// Holding the lock across the sum and the callback delivers progress
						// values from different tasks one at a time.
						lock.lock();
						sumsize = sumsize + count;
						if(zipProgressCallback!=null){
							int pro = (int)(sumsize*100/totalsize);
							zipProgressCallback.progressUpdate(pro);
						}
						lock.unlock();
					}

					@Override
					public void onUnzipError(String entryName) {
						listen = false;
					}
				});
				executor.execute(mte);
			} catch (Exception e) {
				e.printStackTrace();
				listen = false;
			}
		}
		executor.shutdown();
		try {
			// shutdown only refuses new tasks, so waiting on the latch is what delays closing the
			// archive until every entry's task has counted down.
			latch.await();
			LogUtils.e(TAG,"解压完成");
			Thread.sleep(200);
			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//多线程解压进度回调的接口类
	public interface UnzipCallBack {
		/**
		 * getUnzipSize receives a byte count added to the running total, and onUnzipError marks
		 * the whole extraction as failed.
		 */
		void getUnzipSize(long count);

		void onUnzipError(String entryName);
	}

}
