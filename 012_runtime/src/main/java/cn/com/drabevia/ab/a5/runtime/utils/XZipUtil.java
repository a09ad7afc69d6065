/*
 * Compresses or decompresses a single file with bzip2, gzip or xz by wrapping plain streams in
 * Commons Compress compressor streams. compress and decompress check that the source is an
 * existing regular file, create the target's parent directories and open both files. They then
 * hand the streams to compressZip or decompressZip, which copy in BUFFER-sized chunks. The type
 * string picks the format by exact match with one of the suffix constants: an unmatched type means
 * xz when compressing but gzip when decompressing.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;

/**
 * Declared abstract with only static members, so it is used through its static methods and cannot
 * be instantiated.
 */
public abstract class XZipUtil {


    /**
     * Chunk size in bytes for both copy loops.
     */
    public static final int BUFFER = 2048;
    /**
     * The suffix constants are compared with type through String.equals, so type must match
     * exactly, including the leading dot and case; for example ".gzip" matches, "gz" does not.
     */
    public static final CharSequence BZ2_SUFFIX = ".bzip2";
    public static final CharSequence GZ_SUFFIX = ".gzip";
    public static final CharSequence XZ_SUFFIX = ".xz";

    /***
     * 压缩单个文件方法
     */
    @SuppressWarnings("resource")
    public static void compress(String sourcePath, String targetDir, String type) throws IOException{
        File sourcePathFile = new File(sourcePath);
        // Both checks throw IllegalStateException before any file is opened, so a bad source
        // leaves the target untouched.
        if(sourcePathFile.exists() == false){
            throw new IllegalStateException("入参压缩路径文件不存在");
        }

        if(sourcePathFile.isFile() == false){
            throw new IllegalStateException("入参压缩路径文件不是单文件请入参单文件");
        }

        File targetDirFile = new File(targetDir);
        // targetDir names the output file itself, not a directory; only its missing parent
        // directories are created, and FileOutputStream then creates or truncates the file.
        if(targetDirFile.exists() == false && targetDirFile.getParentFile() != null){
            targetDirFile.getParentFile().mkdirs();
        }


        // The try block closes both file streams even when compression throws; nothing removes a
        // partly written target file.
        try(FileOutputStream outputStream = new FileOutputStream(targetDirFile);
        	FileInputStream inputStream = new FileInputStream(sourcePathFile);){
            compressZip(inputStream, outputStream, type);
        }


    }


    /***
     * 根据输入的压缩模式，选择强制转换成不同的压缩流对象，各个压缩流对外提取的接口是一致的应改用父类来定义
     */
    public static void compressZip(InputStream inputStream, OutputStream outputStream, String type)throws IOException {
        CompressorOutputStream compressorOutputStream=null;

        //根据不同的压缩模式选择压缩流
        if(type.equals(BZ2_SUFFIX)){
            compressorOutputStream=new BZip2CompressorOutputStream(outputStream);
        }else if(type.equals(GZ_SUFFIX)){
            compressorOutputStream=new GzipCompressorOutputStream(outputStream);
        }else{
            // Any type other than the bzip2 and gzip suffixes, ".xz" included, produces xz output.
            compressorOutputStream=new XZCompressorOutputStream(outputStream);
        }

        //从输入流读取一定数量的字节，并将其存储在缓冲区字节数组中，并将读取的字节数将作为整数返回
        int count;
        byte data[] = new byte[BUFFER];
        // read returns -1 only at end of input, and count can be less than BUFFER, so only the
        // first count bytes of each chunk are written.
        while ((count = inputStream.read(data, 0,
                BUFFER)) != -1) {
            //将字节数组写入当前输出流
            compressorOutputStream.write(data, 0, count);
        }

        //强制进行写入动作
        compressorOutputStream.flush();
        // Closing finishes the compressed stream and writes its trailing data, without which the
        // output is incomplete; it also closes outputStream, which the caller's try block closes
        // again.
        compressorOutputStream.close();
    }

    /***
     * 解压单个文件方法
     */
    @SuppressWarnings("resource")
    public static void decompress(String sourcePath, String targetDir, String type) throws IOException{
        File sourcePathFile = new File(sourcePath);
        if(sourcePathFile.exists() == false){
            throw new IllegalStateException("入参解压缩路径文件不存在");
        }

        if(sourcePathFile.isFile() == false){
            throw new IllegalStateException("入参解压缩路径文件不是单文件请入参单文件");
        }

        File targetDirFile = new File(targetDir);
        if(targetDirFile.exists() == false && targetDirFile.getParentFile() != null){
            targetDirFile.getParentFile().mkdirs();
        }
        try(FileOutputStream outputStream = new FileOutputStream(targetDirFile);
        	FileInputStream inputStream = new FileInputStream(sourcePathFile);){
        	
            decompressZip(inputStream, outputStream, type);
        }


    }

    /***
     * 根据输入的解压模式，选择强制转换成不同的解压缩流对象，各个压缩流对外提取的接口是一致的应改用父类来定义
     */
    public static void decompressZip(InputStream inputStream, OutputStream outputStream,String type)
            throws IOException {

        CompressorInputStream compressorInputStream=null;
        // Only ".xz" and ".bzip2" choose their own formats here; every other non-null value is
        // read as gzip, and data in a different format makes the stream constructor throw an
        // IOException.
        if(type.equals(XZ_SUFFIX)){
            compressorInputStream=new XZCompressorInputStream(inputStream);
        }else if(type.equals(BZ2_SUFFIX)){
            compressorInputStream=new BZip2CompressorInputStream(inputStream);
        }else{
            compressorInputStream=new GzipCompressorInputStream(inputStream);
        }

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = compressorInputStream.read(data, 0, BUFFER)) != -1) {
            outputStream.write(data, 0, count);
        }
        // Closing the decompressor also closes inputStream, while outputStream stays open for its
        // owner, which in decompress is the try block.
        compressorInputStream.close();
    }

}
